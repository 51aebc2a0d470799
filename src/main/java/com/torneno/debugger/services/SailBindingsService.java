/*
 * Converts engine bindings and values into SailBinding trees for the debugger client.
 * convertToSailBindings sorts the Ids by name and converts each value with its domain and a
 * "domain!key" name. convertToSailBindingBuilder recursively expands lists, records and values
 * with indexable properties into nested bindings. List elements are named by their 1-based index,
 * record fields and properties by their keys. Encrypted and password text is masked, nulls display
 * as "null", and parse trees show their toString without nesting.
 */
package com.torneno.debugger.services;

import com.appian.intellij.sail.debugger.data.SailBinding;
import com.torneno.core.data.FieldAddressable;
import com.torneno.core.data.HasIndexableProperties;
import com.torneno.core.data.ValueFieldAddressable;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.bind.AppianBindings;
import com.torneno.core.expr.fn.ref.Devariant;
import com.torneno.core.expr.portable.Type;
import com.torneno.core.expr.portable.Value;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

public class SailBindingsService {

    public List<SailBinding> convertToSailBindings(AppianBindings bindings) {
        List<SailBinding> sailBindings = new ArrayList<>();
        if (bindings != null) {
            bindings.keySet().stream()
                    .sorted(Comparator.comparing(Id::getName))
                    .forEach(id -> {
                        Value value = bindings.get(id);
                        // The domain is passed separately and also prefixed into the name, so
                        // domain d and key k give the name "d!k".
                        sailBindings.add(convertToSailBinding(value, id.getDomain().getDomainName(), getName(id)));
                    });
        }
        return sailBindings;
    }

    public SailBinding convertToSailBinding(String name, Value value) {
        return convertToSailBindingBuilder(value)
                .name(name)
                .build();
    }

    public SailBinding convertToSailBinding(Value value) {
        return convertToSailBindingBuilder(value).build();
    }

    /**
     * Recursive function to process the value and create a SailBinding
     */
    private SailBinding convertToSailBinding(Value value, String domain, String name) {
        return convertToSailBindingBuilder(value)
                .domain(domain)
                .name(name)
                .build();
    }

    private SailBinding.SailBindingBuilder convertToSailBindingBuilder(Value value) {
        SailBinding.SailBindingBuilder builder = SailBinding.builder();

        if (value != null) {
            // The variant flag is taken from the original value, before devariant unwraps it.
            if (value.isVariant()) {
                builder.isVariant(true);
            }

            // Dereferences and unwraps the variant, so the type and contents shown are those of
            // the underlying value.
            Value dereferencedValue = Devariant.devariant(value.dereference());
            // Null values get the string "null" and no children; the type is still reported when a
            // typed null object exists.
            if (Value.isNull(dereferencedValue)) {
                if (dereferencedValue != null) {
                    builder.type(dereferencedValue.getType().getTypeName());
                }
                return builder.stringValue("null");
            }

            Type type = dereferencedValue.getType();
            builder.type(type.getTypeName());
            // Parse trees return early and are never expanded into children.
            if (type.isType(Type.PARSE_TREE)) {
                Object treeValue = dereferencedValue.getValue();
                return builder.stringValue(treeValue == null ? "null" : treeValue.toString());
            } else if (type.isType(Type.ENCRYPTED_TEXT)) {
                // Sensitive text gets a fixed placeholder as its display string instead of its
                // contents.
                builder.stringValue("[encrypted value hidden]");
            } else if (type.isType(Type.PASSWORD)) {
                builder.stringValue("[password value hidden]");
            } else {
                builder.stringValue(dereferencedValue.toString());
            }

            // Each list element is wrapped using the list's element type and named by its 1-based
            // position, so the third element is "3"; the list keeps its own string form too.
            if (type.isListType()) {
                Object[] objects = (Object[]) dereferencedValue.getValue();
                List<SailBinding> nestedValues = new ArrayList<>(objects.length);
                for (int i = 0; i < objects.length; i++) {
                    nestedValues.add(convertToSailBinding(type.typeOf().valueOf(objects[i]), null, Integer.toString(i + 1)));
                }
                return builder.isListType(true).nestedValues(nestedValues);
            }

            // Record fields come out in the order of record.keys(), each value looked up through
            // ValueFieldAddressable.
            if (type.isFieldAddressable()) {
                // Resolve nested values for each field
                FieldAddressable record = (FieldAddressable) dereferencedValue.getValue();
                List<SailBinding> nestedValues = getNestedValues(record.keys(), ((ValueFieldAddressable)record)::getValue);
                return builder.nestedValues(nestedValues);
            }

            // If the value is indexable add object bindings for each property
            if (dereferencedValue.getValue() instanceof HasIndexableProperties) {
                return addIndexablePropertiesBindings(builder, dereferencedValue);
            }
        }

        // A null input yields a builder with no type or value set.
        return builder;
    }

    private SailBinding.SailBindingBuilder addIndexablePropertiesBindings(SailBinding.SailBindingBuilder builder, Value dereferencedValue) {
        HasIndexableProperties hasIndexableProperties = (HasIndexableProperties) dereferencedValue.getValue();
        List<SailBinding> nestedValues = new ArrayList<>();
        // Properties carry no domain, and their order follows the map's iteration order.
        for (Map.Entry<String, Value> propertyEntry : hasIndexableProperties.getAllProperties().entrySet()) {
            nestedValues.add(convertToSailBinding(propertyEntry.getKey(), propertyEntry.getValue()));
        }
        return builder.nestedValues(nestedValues);
    }

    private List<SailBinding> getNestedValues(List<String> keys, Function<String, Value> getValue) {
        return keys.stream().map(key -> {
            Value nestedValue = getValue.apply(key);
            return convertToSailBinding(nestedValue, null, key);
        }).collect(Collectors.toList());
    }

    private String getName(Id id) {
        // Produces "domain!originalKey", using the key as originally written.
        return String.format("%s!%s", id.getDomain().getDomainName(), id.getOriginalKey());
    }

}
