// Stand-in for the host expression engine (stubs/): just enough for the debugger to run.
package com.torneno.core.expr;

import java.util.Locale;
import java.util.Objects;

/**
 * A variable name in a domain, written domain!key; keys match regardless of case.
 */
public final class Id {
    private final Domain domain;
    private final String originalKey;

    public Id(String domainName, String originalKey) {
        this.domain = new Domain(domainName);
        this.originalKey = originalKey;
    }

    /**
     * Reads the text domain!key.
     */
    public static Id parse(String text) {
        int separator = text.indexOf('!');
        if (separator < 0) {
            throw new IllegalArgumentException("Not a domain!name: " + text);
        }
        return new Id(text.substring(0, separator), text.substring(separator + 1));
    }

    public String getName() {
        return originalKey.toLowerCase(Locale.ROOT);
    }

    public String getOriginalKey() {
        return originalKey;
    }

    public Domain getDomain() {
        return domain;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Id other && domain.equals(other.domain) && getName().equals(other.getName());
    }

    @Override
    public int hashCode() {
        return Objects.hash(domain, getName());
    }

    @Override
    public String toString() {
        return domain.getDomainName() + "!" + originalKey;
    }

    public record Domain(String domainName) {
        public String getDomainName() {
            return domainName;
        }
    }
}
