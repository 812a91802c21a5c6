package org.litepal;

import android.content.ContentValues;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for LitePal's model base class: a model's stored fields are saved as a new row of its
 * table, or written over the rows that match the conditions.
 */
public class LitePalSupport {

    private final Set<String> fieldsToSetToDefault = new HashSet<>();

    public boolean save() {
        return LitePal.getDatabase().insert(getClass().getSimpleName(), null, values(true)) != -1;
    }

    /**
     * Writes the fields that don't hold their default value (null, 0 or false), and the default of
     * each field named by setToDefault. Returns the number of rows changed.
     */
    public int updateAll(String... conditions) {
        return LitePal.getDatabase().update(getClass().getSimpleName(), values(false),
                LitePal.clause(conditions), LitePal.arguments(conditions));
    }

    public void setToDefault(String fieldName) {
        fieldsToSetToDefault.add(fieldName);
    }

    private ContentValues values(boolean all) {
        ContentValues values = new ContentValues();
        for (Field field : LitePal.fields(getClass())) {
            Object value;
            try {
                value = field.get(this);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            // An array of a primitive type starts out holding that type's default.
            Object defaultValue = field.getType().isPrimitive()
                    ? Array.get(Array.newInstance(field.getType(), 1), 0) : null;
            if (fieldsToSetToDefault.contains(field.getName())) {
                values.putObject(field.getName(), defaultValue);
            } else if (all || (value != null && !value.equals(defaultValue))) {
                values.putObject(field.getName(), value);
            }
        }
        return values;
    }
}
