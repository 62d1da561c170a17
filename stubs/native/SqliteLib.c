/*
 * Stand-in for the missing native SqliteLib (libSqliteLib.so): the JNI natives of
 * ra.sqlite.SQLiteDatabase and ra.sqlite.SQLiteCursor over the system SQLite.
 * Databases and cursors are int handles in two tables (0 is never a handle); statements are
 * passed to Java as pointers. A cursor owns its statement and copies the rows out of it on first
 * use, so it can move to any row.
 */
#include <jni.h>
#include <sqlite3.h>
#include <locale.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define SQL_EXCEPTION "android/database/SQLException"
#define NO_SUCH_DATABASE "ra/sqlite/exceptions/NoSuchDatabaseException"
#define NO_SUCH_CURSOR "ra/sqlite/exceptions/NoSuchCursorException"

typedef struct {
    sqlite3_stmt *stmt;
    int columns;
    int rows;               /* -1 until the rows are read */
    int current;            /* -1 when on no row */
    sqlite3_value **values; /* rows * columns copies */
} cursor_t;

typedef struct {
    void **items;
    int size;
} table_t;

static table_t databases;
static table_t cursors;
static pthread_mutex_t table_lock = PTHREAD_MUTEX_INITIALIZER;

static void throw_new(JNIEnv *env, const char *cls, const char *msg) {
    jclass c = (*env)->FindClass(env, cls);
    if (c != NULL) {
        (*env)->ThrowNew(env, c, msg);
    }
}

static void throw_sql(JNIEnv *env, sqlite3 *db) {
    throw_new(env, SQL_EXCEPTION, db != NULL ? sqlite3_errmsg(db) : "out of memory");
}

/* Puts item in the first free slot; slot i is handle i + 1. */
static int table_add(table_t *t, void *item) {
    int i;
    pthread_mutex_lock(&table_lock);
    for (i = 0; i < t->size && t->items[i] != NULL; i++) {
    }
    if (i == t->size) {
        int size = t->size == 0 ? 16 : t->size * 2;
        t->items = realloc(t->items, size * sizeof(void *));
        memset(t->items + t->size, 0, (size - t->size) * sizeof(void *));
        t->size = size;
    }
    t->items[i] = item;
    pthread_mutex_unlock(&table_lock);
    return i + 1;
}

static void *table_get(table_t *t, int handle, int take) {
    void *item = NULL;
    pthread_mutex_lock(&table_lock);
    if (handle > 0 && handle <= t->size) {
        item = t->items[handle - 1];
        if (take) {
            t->items[handle - 1] = NULL;
        }
    }
    pthread_mutex_unlock(&table_lock);
    return item;
}

static sqlite3 *get_db(JNIEnv *env, jint handle, int take) {
    sqlite3 *db = table_get(&databases, handle, take);
    if (db == NULL) {
        throw_new(env, NO_SUCH_DATABASE, "No database with this handle");
    }
    return db;
}

static cursor_t *get_cursor(JNIEnv *env, jint handle, int take) {
    cursor_t *c = table_get(&cursors, handle, take);
    if (c == NULL) {
        throw_new(env, NO_SUCH_CURSOR, "No cursor with this handle");
    }
    return c;
}

static sqlite3_stmt *stmt_of(jlong sPtr) {
    return (sqlite3_stmt *) (intptr_t) sPtr;
}

static void exec_simple(JNIEnv *env, jint handle, const char *sql) {
    sqlite3 *db = get_db(env, handle, 0);
    if (db != NULL && sqlite3_exec(db, sql, NULL, NULL, NULL) != SQLITE_OK) {
        throw_sql(env, db);
    }
}

static jstring new_string16(JNIEnv *env, const void *text, int bytes) {
    return text == NULL ? NULL : (*env)->NewString(env, text, bytes / 2);
}

/* A column name as SQLite gives it: UTF-16 ending in 0. */
static jstring new_name16(JNIEnv *env, const jchar *name) {
    jsize length = 0;
    if (name == NULL) {
        return NULL;
    }
    while (name[length] != 0) {
        length++;
    }
    return (*env)->NewString(env, name, length);
}

/* ---- ra.sqlite.SQLiteDatabase ---- */

JNIEXPORT jint JNICALL Java_ra_sqlite_SQLiteDatabase_dbOpen(JNIEnv *env, jobject self, jstring name,
        jint flags) {
    sqlite3 *db = NULL;
    const char *path = (*env)->GetStringUTFChars(env, name, NULL);
    int rc = sqlite3_open_v2(path, &db, flags, NULL);
    (*env)->ReleaseStringUTFChars(env, name, path);
    if (rc != SQLITE_OK) {
        throw_sql(env, db);
        sqlite3_close(db);
        return 0;
    }
    return table_add(&databases, db);
}

static int collate_localized(void *loc, int len1, const void *s1, int len2, const void *s2) {
    char *a = strndup(s1, len1);
    char *b = strndup(s2, len2);
    int result = strcoll_l(a, b, (locale_t) loc);
    free(a);
    free(b);
    return result;
}

static void free_locale(void *loc) {
    freelocale((locale_t) loc);
}

/* Registers the LOCALIZED collation, which orders text by the given locale, e.g. "en_US". */
JNIEXPORT void JNICALL Java_ra_sqlite_SQLiteDatabase_dbSetLocale(JNIEnv *env, jobject self, jint handle,
        jstring locale) {
    sqlite3 *db = get_db(env, handle, 0);
    const char *name;
    char full[64];
    locale_t loc;
    if (db == NULL) {
        return;
    }
    name = (*env)->GetStringUTFChars(env, locale, NULL);
    snprintf(full, sizeof(full), "%s.UTF-8", name);
    loc = newlocale(LC_COLLATE_MASK, full, (locale_t) 0);
    if (loc == (locale_t) 0) {
        loc = newlocale(LC_COLLATE_MASK, name, (locale_t) 0);
    }
    (*env)->ReleaseStringUTFChars(env, locale, name);
    if (loc == (locale_t) 0) {
        throw_new(env, SQL_EXCEPTION, "Unknown locale");
    } else if (sqlite3_create_collation_v2(db, "LOCALIZED", SQLITE_UTF8, loc, collate_localized,
            free_locale) != SQLITE_OK) {
        freelocale(loc);
        throw_sql(env, db);
    }
}

/* Statements still held by cursors keep the connection until they are finalized. */
JNIEXPORT void JNICALL Java_ra_sqlite_SQLiteDatabase_dbClose(JNIEnv *env, jobject self, jint handle) {
    sqlite3 *db = get_db(env, handle, 1);
    if (db != NULL && sqlite3_close_v2(db) != SQLITE_OK) {
        throw_sql(env, db);
    }
}

JNIEXPORT void JNICALL Java_ra_sqlite_SQLiteDatabase_dbStartTransaction(JNIEnv *env, jobject self,
        jint handle) {
    exec_simple(env, handle, "BEGIN");
}

JNIEXPORT void JNICALL Java_ra_sqlite_SQLiteDatabase_dbCommitTransaction(JNIEnv *env, jobject self,
        jint handle) {
    exec_simple(env, handle, "COMMIT");
}

JNIEXPORT void JNICALL Java_ra_sqlite_SQLiteDatabase_dbRollbackTransaction(JNIEnv *env, jobject self,
        jint handle) {
    exec_simple(env, handle, "ROLLBACK");
}

JNIEXPORT void JNICALL Java_ra_sqlite_SQLiteDatabase_execBatch(JNIEnv *env, jobject self, jint handle,
        jstring sql) {
    const char *text = (*env)->GetStringUTFChars(env, sql, NULL);
    exec_simple(env, handle, text);
    (*env)->ReleaseStringUTFChars(env, sql, text);
}

JNIEXPORT jlong JNICALL Java_ra_sqlite_SQLiteDatabase_prepare(JNIEnv *env, jobject self, jint handle,
        jstring sql) {
    sqlite3 *db = get_db(env, handle, 0);
    sqlite3_stmt *stmt = NULL;
    const jchar *text;
    int rc;
    if (db == NULL) {
        return 0;
    }
    text = (*env)->GetStringChars(env, sql, NULL);
    rc = sqlite3_prepare16_v2(db, text, (*env)->GetStringLength(env, sql) * 2, &stmt, NULL);
    (*env)->ReleaseStringChars(env, sql, text);
    if (rc != SQLITE_OK) {
        throw_sql(env, db);
        return 0;
    }
    if (stmt == NULL) {
        throw_new(env, SQL_EXCEPTION, "No statement in the SQL");
    }
    return (jlong) (intptr_t) stmt;
}

JNIEXPORT void JNICALL Java_ra_sqlite_SQLiteDatabase_finalize(JNIEnv *env, jobject self, jint handle,
        jlong sPtr) {
    if (get_db(env, handle, 0) != NULL) {
        sqlite3_finalize(stmt_of(sPtr));
    }
}

/* The connection's own (recursive) mutex: SQLite calls of other threads wait while it is held. */
JNIEXPORT void JNICALL Java_ra_sqlite_SQLiteDatabase_lock(JNIEnv *env, jobject self, jint handle) {
    sqlite3 *db = get_db(env, handle, 0);
    if (db != NULL) {
        sqlite3_mutex_enter(sqlite3_db_mutex(db));
    }
}

JNIEXPORT void JNICALL Java_ra_sqlite_SQLiteDatabase_unlock(JNIEnv *env, jobject self, jint handle) {
    sqlite3 *db = get_db(env, handle, 0);
    if (db != NULL) {
        sqlite3_mutex_leave(sqlite3_db_mutex(db));
    }
}

/* Steps once: a row stays current for getInt64Value/getStringValue; a write gives its change count. */
JNIEXPORT jint JNICALL Java_ra_sqlite_SQLiteDatabase_exec(JNIEnv *env, jobject self, jlong sPtr) {
    sqlite3_stmt *stmt = stmt_of(sPtr);
    int rc = sqlite3_step(stmt);
    if (rc == SQLITE_ROW) {
        return 0;
    }
    if (rc != SQLITE_DONE) {
        throw_sql(env, sqlite3_db_handle(stmt));
        return 0;
    }
    return sqlite3_stmt_readonly(stmt) ? 0 : sqlite3_changes(sqlite3_db_handle(stmt));
}

JNIEXPORT jobjectArray JNICALL Java_ra_sqlite_SQLiteDatabase_getColumnNames(JNIEnv *env, jobject self,
        jlong sPtr) {
    sqlite3_stmt *stmt = stmt_of(sPtr);
    int count = sqlite3_column_count(stmt);
    int i;
    jobjectArray names = (*env)->NewObjectArray(env, count, (*env)->FindClass(env, "java/lang/String"),
            NULL);
    for (i = 0; names != NULL && i < count; i++) {
        (*env)->SetObjectArrayElement(env, names, i, new_name16(env, sqlite3_column_name16(stmt, i)));
    }
    return names;
}

static void check_bind(JNIEnv *env, jlong sPtr, int rc) {
    if (rc != SQLITE_OK) {
        throw_sql(env, sqlite3_db_handle(stmt_of(sPtr)));
    }
}

JNIEXPORT void JNICALL Java_ra_sqlite_SQLiteDatabase_bindNull(JNIEnv *env, jobject self, jlong sPtr,
        jint pos) {
    check_bind(env, sPtr, sqlite3_bind_null(stmt_of(sPtr), pos));
}

/* Binds the bytes between the buffer's position and its limit. */
JNIEXPORT void JNICALL Java_ra_sqlite_SQLiteDatabase_bindByteBuffer(JNIEnv *env, jobject self, jlong sPtr,
        jint pos, jobject val) {
    jclass cls = (*env)->GetObjectClass(env, val);
    jint start = (*env)->CallIntMethod(env, val, (*env)->GetMethodID(env, cls, "position", "()I"));
    jint limit = (*env)->CallIntMethod(env, val, (*env)->GetMethodID(env, cls, "limit", "()I"));
    char *address = (*env)->GetDirectBufferAddress(env, val);
    check_bind(env, sPtr, sqlite3_bind_blob(stmt_of(sPtr), pos, address + start, limit - start,
            SQLITE_TRANSIENT));
}

JNIEXPORT void JNICALL Java_ra_sqlite_SQLiteDatabase_bindByteArray(JNIEnv *env, jobject self, jlong sPtr,
        jint pos, jbyteArray val) {
    jsize length = (*env)->GetArrayLength(env, val);
    jbyte *bytes = (*env)->GetByteArrayElements(env, val, NULL);
    int rc = sqlite3_bind_blob(stmt_of(sPtr), pos, bytes, length, SQLITE_TRANSIENT);
    (*env)->ReleaseByteArrayElements(env, val, bytes, JNI_ABORT);
    check_bind(env, sPtr, rc);
}

JNIEXPORT void JNICALL Java_ra_sqlite_SQLiteDatabase_bindLong(JNIEnv *env, jobject self, jlong sPtr,
        jint pos, jlong val) {
    check_bind(env, sPtr, sqlite3_bind_int64(stmt_of(sPtr), pos, val));
}

JNIEXPORT void JNICALL Java_ra_sqlite_SQLiteDatabase_bindDouble(JNIEnv *env, jobject self, jlong sPtr,
        jint pos, jdouble val) {
    check_bind(env, sPtr, sqlite3_bind_double(stmt_of(sPtr), pos, val));
}

JNIEXPORT void JNICALL Java_ra_sqlite_SQLiteDatabase_bindString(JNIEnv *env, jobject self, jlong sPtr,
        jint pos, jstring val) {
    const jchar *text = (*env)->GetStringChars(env, val, NULL);
    int rc = sqlite3_bind_text16(stmt_of(sPtr), pos, text, (*env)->GetStringLength(env, val) * 2,
            SQLITE_TRANSIENT);
    (*env)->ReleaseStringChars(env, val, text);
    check_bind(env, sPtr, rc);
}

JNIEXPORT jint JNICALL Java_ra_sqlite_SQLiteDatabase_getStatementArgsCount(JNIEnv *env, jobject self,
        jlong sPtr) {
    return sqlite3_bind_parameter_count(stmt_of(sPtr));
}

JNIEXPORT void JNICALL Java_ra_sqlite_SQLiteDatabase_reset(JNIEnv *env, jobject self, jlong sPtr) {
    if (sqlite3_reset(stmt_of(sPtr)) != SQLITE_OK) {
        throw_sql(env, sqlite3_db_handle(stmt_of(sPtr)));
    }
}

/* Column 0 of the row exec stepped onto; 0 or null when it reached no row. */
JNIEXPORT jlong JNICALL Java_ra_sqlite_SQLiteDatabase_getInt64Value(JNIEnv *env, jobject self, jlong sPtr) {
    sqlite3_stmt *stmt = stmt_of(sPtr);
    return sqlite3_data_count(stmt) > 0 ? sqlite3_column_int64(stmt, 0) : 0;
}

JNIEXPORT jstring JNICALL Java_ra_sqlite_SQLiteDatabase_getStringValue(JNIEnv *env, jobject self,
        jlong sPtr) {
    sqlite3_stmt *stmt = stmt_of(sPtr);
    if (sqlite3_data_count(stmt) == 0) {
        return NULL;
    }
    return new_string16(env, sqlite3_column_text16(stmt, 0), sqlite3_column_bytes16(stmt, 0));
}

/* ---- ra.sqlite.SQLiteCursor ---- */

static void free_rows(cursor_t *c) {
    int i;
    if (c->rows > 0) {
        for (i = 0; i < c->rows * c->columns; i++) {
            sqlite3_value_free(c->values[i]);
        }
    }
    free(c->values);
    c->values = NULL;
    c->rows = -1;
    c->current = -1;
}

/* Steps the statement to its end, copying every row; returns 0 after throwing on an error. */
static int read_rows(JNIEnv *env, cursor_t *c) {
    int capacity = 0;
    int rc;
    int i;
    if (c->rows >= 0) {
        return 1;
    }
    c->rows = 0;
    while ((rc = sqlite3_step(c->stmt)) == SQLITE_ROW) {
        if (c->rows == capacity) {
            capacity = capacity == 0 ? 64 : capacity * 2;
            c->values = realloc(c->values, (size_t) capacity * c->columns * sizeof(sqlite3_value *));
        }
        for (i = 0; i < c->columns; i++) {
            c->values[c->rows * c->columns + i] = sqlite3_value_dup(sqlite3_column_value(c->stmt, i));
        }
        c->rows++;
    }
    if (rc != SQLITE_DONE) {
        throw_sql(env, sqlite3_db_handle(c->stmt));
        free_rows(c);
        sqlite3_reset(c->stmt);
        return 0;
    }
    return 1;
}

static sqlite3_value *value_at(cursor_t *c, int column) {
    if (c == NULL || c->current < 0 || column < 0 || column >= c->columns) {
        return NULL;
    }
    return c->values[c->current * c->columns + column];
}

JNIEXPORT jint JNICALL Java_ra_sqlite_SQLiteCursor_createCursor(JNIEnv *env, jobject self, jint handle,
        jlong stmt) {
    cursor_t *c;
    if (get_db(env, handle, 0) == NULL) {
        return 0;
    }
    c = calloc(1, sizeof(cursor_t));
    c->stmt = stmt_of(stmt);
    c->columns = sqlite3_column_count(c->stmt);
    c->rows = -1;
    c->current = -1;
    return table_add(&cursors, c);
}

JNIEXPORT void JNICALL Java_ra_sqlite_SQLiteCursor_destroyCursor(JNIEnv *env, jobject self, jint handle) {
    cursor_t *c = get_cursor(env, handle, 1);
    if (c != NULL) {
        free_rows(c);
        sqlite3_finalize(c->stmt);
        free(c);
    }
}

/* Drops the copied rows; the next read runs the statement again with the same bindings. */
JNIEXPORT void JNICALL Java_ra_sqlite_SQLiteCursor_deactivateCursor(JNIEnv *env, jobject self,
        jint handle) {
    cursor_t *c = get_cursor(env, handle, 0);
    if (c != NULL) {
        free_rows(c);
        sqlite3_reset(c->stmt);
    }
}

/* Back before the first row. */
JNIEXPORT void JNICALL Java_ra_sqlite_SQLiteCursor_resetCursor(JNIEnv *env, jobject self, jint handle) {
    cursor_t *c = get_cursor(env, handle, 0);
    if (c != NULL) {
        c->current = -1;
    }
}

JNIEXPORT jint JNICALL Java_ra_sqlite_SQLiteCursor_rowsCount(JNIEnv *env, jobject self, jint handle) {
    cursor_t *c = get_cursor(env, handle, 0);
    return c != NULL && read_rows(env, c) ? c->rows : 0;
}

/* Gives the row reached, or -1 when there is no such row. */
JNIEXPORT jint JNICALL Java_ra_sqlite_SQLiteCursor_moveTo(JNIEnv *env, jobject self, jint handle,
        jint position) {
    cursor_t *c = get_cursor(env, handle, 0);
    if (c == NULL || !read_rows(env, c)) {
        return -1;
    }
    c->current = position >= 0 && position < c->rows ? position : -1;
    return c->current;
}

JNIEXPORT jstring JNICALL Java_ra_sqlite_SQLiteCursor_columnName(JNIEnv *env, jobject self, jint handle,
        jint column) {
    cursor_t *c = get_cursor(env, handle, 0);
    if (c == NULL || column < 0 || column >= c->columns) {
        return NULL;
    }
    return new_name16(env, sqlite3_column_name16(c->stmt, column));
}

JNIEXPORT jint JNICALL Java_ra_sqlite_SQLiteCursor_columnCount(JNIEnv *env, jobject self, jint handle) {
    cursor_t *c = get_cursor(env, handle, 0);
    return c != NULL ? c->columns : 0;
}

/* Android's Cursor.FIELD_TYPE_* codes: SQLite's, except NULL, which is 0 there. */
JNIEXPORT jint JNICALL Java_ra_sqlite_SQLiteCursor_columnType(JNIEnv *env, jobject self, jint handle,
        jint column) {
    sqlite3_value *v = value_at(get_cursor(env, handle, 0), column);
    int type = v != NULL ? sqlite3_value_type(v) : SQLITE_NULL;
    return type == SQLITE_NULL ? 0 : type;
}

JNIEXPORT jlong JNICALL Java_ra_sqlite_SQLiteCursor_columnInt64Value(JNIEnv *env, jobject self,
        jint handle, jint column) {
    sqlite3_value *v = value_at(get_cursor(env, handle, 0), column);
    return v != NULL ? sqlite3_value_int64(v) : 0;
}

JNIEXPORT jdouble JNICALL Java_ra_sqlite_SQLiteCursor_columnDoubleValue(JNIEnv *env, jobject self,
        jint handle, jint column) {
    sqlite3_value *v = value_at(get_cursor(env, handle, 0), column);
    return v != NULL ? sqlite3_value_double(v) : 0.0;
}

JNIEXPORT jstring JNICALL Java_ra_sqlite_SQLiteCursor_columnStringValue(JNIEnv *env, jobject self,
        jint handle, jint column) {
    sqlite3_value *v = value_at(get_cursor(env, handle, 0), column);
    if (v == NULL) {
        return NULL;
    }
    return new_string16(env, sqlite3_value_text16(v), sqlite3_value_bytes16(v));
}

JNIEXPORT jint JNICALL Java_ra_sqlite_SQLiteCursor_columnIsNull(JNIEnv *env, jobject self, jint handle,
        jint column) {
    sqlite3_value *v = value_at(get_cursor(env, handle, 0), column);
    return v == NULL || sqlite3_value_type(v) == SQLITE_NULL ? 1 : 0;
}

JNIEXPORT jbyteArray JNICALL Java_ra_sqlite_SQLiteCursor_columnByteBufferValue(JNIEnv *env, jobject self,
        jint handle, jint column) {
    sqlite3_value *v = value_at(get_cursor(env, handle, 0), column);
    const void *bytes;
    int length;
    jbyteArray result;
    if (v == NULL || sqlite3_value_type(v) == SQLITE_NULL) {
        return NULL;
    }
    bytes = sqlite3_value_blob(v);
    length = sqlite3_value_bytes(v);
    result = (*env)->NewByteArray(env, length);
    if (result != NULL) {
        (*env)->SetByteArrayRegion(env, result, 0, length, bytes);
    }
    return result;
}
