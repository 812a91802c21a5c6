/*
 * Opens one SQLite database on first use, named and versioned by assets/litepal.xml, with a table
 * per mapped class. Queries and deletes hand a where clause and its parameters to SQLite, and
 * reflection fills new model instances from the rows.
 */
package org.litepal;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the LitePal ORM, which no registry here serves. Each class mapped in
 * assets/litepal.xml gets a table of its simple name, with an id and a column per stored field,
 * in the SQLite database named there. Conditions are a where clause followed by its parameters.
 */
public class LitePal {

    private static Context context;

    private static SQLiteDatabase database;

    /**
     * Called by LitePalApplication: the database is opened anew for this application.
     */
    static synchronized void initialize(Context applicationContext) {
        context = applicationContext;
        database = null;
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (database == null) {
            database = open();
        }
        return database;
    }

    public static Query where(String... conditions) {
        return new Query(conditions);
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return where().find(modelClass);
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return getDatabase().delete(modelClass.getSimpleName(), clause(conditions), arguments(conditions));
    }

    public static class Query {

        private final String[] conditions;

        Query(String[] conditions) {
            this.conditions = conditions;
        }

        public <T> List<T> find(Class<T> modelClass) {
            return find(modelClass, null);
        }

        public <T> T findFirst(Class<T> modelClass) {
            List<T> models = find(modelClass, "1");
            return models.isEmpty() ? null : models.get(0);
        }

        private <T> List<T> find(Class<T> modelClass, String limit) {
            List<T> models = new ArrayList<>();
            try (Cursor cursor = getDatabase().query(modelClass.getSimpleName(), null, clause(conditions),
                    arguments(conditions), null, null, "id", limit)) {
                while (cursor.moveToNext()) {
                    T model = modelClass.getDeclaredConstructor().newInstance();
                    for (Field field : fields(modelClass)) {
                        int column = cursor.getColumnIndexOrThrow(field.getName());
                        // Every field that is not a String is read with getInt, so long, double,
                        // boolean or Date fields do not round-trip in this stub, unlike LitePal,
                        // which maps those types itself.
                        field.set(model, field.getType() == String.class ? cursor.getString(column)
                                : (Object) cursor.getInt(column));
                    }
                    models.add(model);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            return models;
        }
    }

    static String clause(String[] conditions) {
        return conditions.length > 0 ? conditions[0] : null;
    }

    static String[] arguments(String[] conditions) {
        return conditions.length > 1 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
    }

    /**
     * The stored fields of a model class: its own fields that are neither static nor transient.
     */
    static List<Field> fields(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Field field : modelClass.getDeclaredFields()) {
            if ((field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static SQLiteDatabase open() {
        String name = null;
        int version = 1;
        List<Class<?>> classes = new ArrayList<>();
        try (InputStream in = context.getAssets().open("litepal.xml")) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                switch (parser.getName()) {
                    case "dbname":
                        name = parser.getAttributeValue(null, "value");
                        break;
                    case "version":
                        version = Integer.parseInt(parser.getAttributeValue(null, "value"));
                        break;
                    case "mapping":
                        classes.add(Class.forName(parser.getAttributeValue(null, "class")));
                        break;
                    default:
                        break;
                }
            }
        } catch (IOException | XmlPullParserException | ClassNotFoundException e) {
            throw new IllegalStateException("assets/litepal.xml", e);
        }
        return new SQLiteOpenHelper(context, name + ".db", null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                createTables(db, classes);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // A version bump here only creates tables that are missing, unlike LitePal, which
                // also updates the columns of changed models.
                createTables(db, classes);
            }
        }.getWritableDatabase();
    }

    private static void createTables(SQLiteDatabase db, List<Class<?>> classes) {
        for (Class<?> modelClass : classes) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                    .append(modelClass.getSimpleName()).append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : fields(modelClass)) {
                sql.append(", ").append(field.getName()).append(field.getType() == String.class ? " TEXT" : " INTEGER");
            }
            db.execSQL(sql.append(')').toString());
        }
    }
}
