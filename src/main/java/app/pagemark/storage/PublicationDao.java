/*
 * Stores publication records in a SQLite "publications" table and a companion
 * "publication_data_version" table. Its static methods either go through a lazily created shared
 * QueryHelper or work on a SQLiteDatabase passed in by the caller. The nested Publication holds
 * one row in memory: its setters mark it dirty only when a value changes, and save() writes it
 * back by code through updatePublication, using the values toValues builds. Rows are read back by
 * readPublication, which reads cursor columns by Column ordinal, so createSchema, the Column enum
 * and the columns array must list the columns in the same order.
 */
package app.pagemark.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PublicationDao {

    /**
     * In-memory copy of one publications row. The dirty flag is false after construction and the
     * setters raise it only when a value really changes, so save() skips the write when nothing
     * was modified; public fields assigned directly bypass this tracking.
     */
    public static class Publication implements Serializable {
        public String code;
        public String title;
        public String subtitle;
        public String description;
        public int version;
        public int serverVersion;
        public long downloadId;
        public int downloadStatus;
        public int progressMetric;
        public int performanceMetric;
        public String purchaseId;
        public String price;
        public int purchaseStatus;
        public String longDescription;
        public int progressSyncNum;
        public int performanceSyncNum;
        public int selfEvaluationSyncNum;
        public String sortTitle;
        public int textSyncNum;
        public boolean hasConvertedStoredText;
        public int noteSyncNum;
        public String statusMessage;
        public boolean dirty;

        /**
         * Arguments follow the order of the Column enum, which is how readPublication passes them.
         */
        public Publication(long id, String code, String title, String subtitle, String description, int version,
                int serverVersion, long downloadId, int downloadStatus, int progressMetric, int performanceMetric,
                String purchaseId, String price, int purchaseStatus, String longDescription, int progressSyncNum,
                int performanceSyncNum, int selfEvaluationSyncNum, String sortTitle, int textSyncNum,
                boolean hasConvertedStoredText, int noteSyncNum, String statusMessage) {
            this.code = code;
            this.title = title;
            this.subtitle = subtitle;
            this.description = description;
            this.version = version;
            this.serverVersion = serverVersion;
            this.downloadId = downloadId;
            this.downloadStatus = downloadStatus;
            this.progressMetric = progressMetric;
            this.performanceMetric = performanceMetric;
            this.purchaseId = purchaseId;
            this.price = price;
            this.purchaseStatus = purchaseStatus;
            this.longDescription = longDescription;
            this.progressSyncNum = progressSyncNum;
            this.performanceSyncNum = performanceSyncNum;
            this.selfEvaluationSyncNum = selfEvaluationSyncNum;
            this.sortTitle = sortTitle;
            this.textSyncNum = textSyncNum;
            this.hasConvertedStoredText = hasConvertedStoredText;
            this.noteSyncNum = noteSyncNum;
            this.statusMessage = statusMessage;
            dirty = false;
        }

        /**
         * TextUtils.equals treats two nulls as equal, so setting null over null leaves the object
         * clean.
         */
        public void setPurchaseId(String purchaseId) {
            if (!TextUtils.equals(this.purchaseId, purchaseId)) {
                this.purchaseId = purchaseId;
                dirty = true;
            }
        }

        /**
         * The clearing step below runs on every call with 10, 17 or 18, even when the status was
         * already that value, and marks dirty only if price or purchase id was still set; for
         * example status 17 with price "p" and id "x" ends with both null and dirty true.
         */
        public void setPurchaseStatus(int purchaseStatus) {
            if (this.purchaseStatus != purchaseStatus) {
                this.purchaseStatus = purchaseStatus;
                dirty = true;
            }
            // These statuses clear the stored price and purchase id
            if (purchaseStatus == 10
             || purchaseStatus == 17
             || purchaseStatus == 18
            ) {
                // TextUtils.equals(price, null) is true only when price is already null, so the
                // flag is not raised needlessly.
                if (!TextUtils.equals(this.price, null)) {
                    price = null;
                    dirty = true;
                }
                // Goes through setPurchaseId so its own change check decides whether to mark
                // dirty.
                setPurchaseId(null);
            }
        }

        /**
         * Does not call refreshUpdateState, so setting 3 while the server version is newer stays 3
         * until setServerVersion or refreshUpdateState runs.
         */
        public void setDownloadStatus(int downloadStatus) {
            if (this.downloadStatus != downloadStatus) {
                this.downloadStatus = downloadStatus;
                dirty = true;
            }
        }

        public void setStatusMessage(String statusMessage) {
            if (!TextUtils.equals(this.statusMessage, statusMessage)) {
                this.statusMessage = statusMessage;
                dirty = true;
            }
        }

        // Switches the download status between 3 and 5 depending on whether the server version is newer
        public void refreshUpdateState() {
            // Example: version 2, serverVersion 3, status 3 becomes 5 and marks dirty; if
            // serverVersion then equals version 2, status 5 goes back to 3. Any other status is
            // left as it is and the method returns before setting dirty.
            if (serverVersion > version) {
                if (downloadStatus != 3) {
                    return;
                }
                this.downloadStatus = 5;

            } else if (downloadStatus == 5) {
                downloadStatus = 3;
            } else return;

            dirty = true;
        }

        /**
         * refreshUpdateState runs even when the version is unchanged, so any call brings the
         * download status back in line with the two versions.
         */
        public void setServerVersion(int serverVersion) {
            if (this.serverVersion != serverVersion) {
                this.serverVersion = serverVersion;
                dirty = true;
            }
            refreshUpdateState();
        }

        /**
         * True only for purchase status 10 combined with download status 0, or with download
         * status 5 while the server version is newer; for example status 10, download 5, version
         * 4, serverVersion 4 gives false.
         */
        public boolean isReadyToUpdate() {
            if (this.purchaseStatus == 10) {
                if (this.downloadStatus == 0
                        || (this.downloadStatus == 5 && this.serverVersion > this.version)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * updatePublication matches on code, so a publication never inserted with savePublication
         * changes no row; the flag is cleared after the call in both cases.
         */
        public void save() {
            if (dirty) {
                updatePublication(this);
                dirty = false;
            }
        }

        @Override
        public String toString() {
            return this.title;
        }
    }

    // Inserts the publication and its data version row, ignoring conflicts
    public static void savePublication(Publication pub) {
        // toValues leaves out _id and the progress, performance and self-evaluation sync numbers,
        // so a new row gets the schema default of 0 for those three.
        ContentValues values = toValues(pub);
        // With CONFLICT_IGNORE an existing row with the same code stays unchanged, and a null
        // title or sort title, both NOT NULL columns, makes SQLite skip the row instead of
        // throwing.
        PublicationDao.getInstance().insert("publications", values, SQLiteDatabase.CONFLICT_IGNORE);

        ContentValues cv = new ContentValues();
        cv.put("publication_code", pub.code);
        // This row is written even when the publication insert was skipped, and for a code that
        // already has one the stored data version is kept.
        cv.put("data_version", 2);
        PublicationDao.getInstance().insert("publication_data_version", cv, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * Formatting Column.CODE uses its toString, the column name, giving "code = ?". Every column
     * toValues supplies is overwritten, while the three sync number columns it omits keep their
     * stored values.
     */
    public static void updatePublication(Publication pub) {
        String whereClause = String.format("%s = ?", Column.CODE);
        String[] whereArgs = {pub.code};
        ContentValues values = toValues(pub);
        PublicationDao.getInstance().update("publications", values, whereClause, whereArgs);
    }

    /**
     * Removes only the publications row; the publication_data_version row for the code is not
     * touched here.
     */
    public static void deletePublication(SQLiteDatabase db, String code) {
        db.delete("publications", String.format("%s = ?", Column.CODE.text), new String[]{code});
    }

    /**
     * Keys are the Column text names; the boolean goes in as a Boolean, which the CHECK constraint
     * in createSchema limits to 0 or 1.
     */
    public static ContentValues toValues(Publication pub) {

        ContentValues values = new ContentValues();
        values.put(Column.CODE.text, pub.code);
        values.put(Column.TITLE.text, pub.title);
        values.put(Column.SUBTITLE.text, pub.subtitle);
        values.put(Column.DESCRIPTION.text, pub.description);
        values.put(Column.VERSION.text, pub.version);
        values.put(Column.SERVER_VERSION.text, pub.serverVersion);
        values.put(Column.DOWNLOAD_ID.text, pub.downloadId);
        values.put(Column.DOWNLOAD_STATUS.text, pub.downloadStatus);
        values.put(Column.PROGRESS_METRIC.text, pub.progressMetric);
        values.put(Column.PERFORMANCE_METRIC.text, pub.performanceMetric);
        values.put(Column.PURCHASE_ID.text, pub.purchaseId);
        values.put(Column.PRICE.text, pub.price);
        values.put(Column.PURCHASE_STATUS.text, pub.purchaseStatus);
        values.put(Column.LONG_DESCRIPTION.text, pub.longDescription);
        values.put(Column.SORT_TITLE.text, pub.sortTitle);
        values.put(Column.TEXT_SYNC_NUM.text, pub.textSyncNum);
        values.put(Column.HAS_CONVERTED_STORED_TEXT.text, pub.hasConvertedStoredText);
        values.put(Column.NOTE_SYNC_NUM.text, pub.noteSyncNum);
        values.put(Column.STATUS_MESSAGE.text, pub.statusMessage);

        return values;
    }

    /**
     * Reads the cursor's current row by Column ordinal, so the cursor must return columns in enum
     * order, as buildSelectQuery and a SELECT * over the createSchema table both do. A
     * NullPointerException or IllegalStateException, for example from a null cursor, is swallowed
     * and null is returned.
     */
    public static Publication readPublication(Cursor cursor) {
        Publication pub = null;
        try {
                long id = cursor.getLong(Column.ID.ordinal());
                String code = cursor.getString(Column.CODE.ordinal());
                String title = cursor.getString(Column.TITLE.ordinal());
                String subtitle = cursor.getString(Column.SUBTITLE.ordinal());
                String description = cursor.getString(Column.DESCRIPTION.ordinal());
                int version = cursor.getInt(Column.VERSION.ordinal());
                int serverVersion = cursor.getInt(Column.SERVER_VERSION.ordinal());
                long downloadId = cursor.getLong(Column.DOWNLOAD_ID.ordinal());
                int downloadStatus = cursor.getInt(Column.DOWNLOAD_STATUS.ordinal());
                int progressMetric = cursor.getInt(Column.PROGRESS_METRIC.ordinal());
                int performanceMetric = cursor.getInt(Column.PERFORMANCE_METRIC.ordinal());
                String purchaseId = cursor.getString(Column.PURCHASE_ID.ordinal());
                String price = cursor.getString(Column.PRICE.ordinal());
                int purchaseStatus = cursor.getInt(Column.PURCHASE_STATUS.ordinal());
                String longDescription = cursor.getString(Column.LONG_DESCRIPTION.ordinal());
                int progressSyncNum = cursor.getInt(Column.PROGRESS_SYNC_NUM.ordinal());
                int performanceSyncNum = cursor.getInt(Column.PERFORMANCE_SYNC_NUM.ordinal());
                int selfEvaluationSyncNum = cursor.getInt(Column.SELF_EVALUATION_SYNC_NUM.ordinal());
                String sortTitle = cursor.getString(Column.SORT_TITLE.ordinal());
                int textSyncNum = cursor.getInt(Column.TEXT_SYNC_NUM.ordinal());
                // SQLite has no boolean type, so any nonzero integer reads as true.
                boolean hasConvertedStoredText = cursor.getInt(Column.HAS_CONVERTED_STORED_TEXT.ordinal()) != 0;
                int noteSyncNum = cursor.getInt(Column.NOTE_SYNC_NUM.ordinal());
                String statusMessage = cursor.getString(Column.STATUS_MESSAGE.ordinal());

                pub = new Publication(id, code, title, subtitle, description, version,
                        serverVersion, downloadId, downloadStatus, progressMetric, performanceMetric,
                        purchaseId, price, purchaseStatus, longDescription, progressSyncNum,
                        performanceSyncNum, selfEvaluationSyncNum, sortTitle, textSyncNum,
                        hasConvertedStoredText, noteSyncNum, statusMessage);
        } catch (NullPointerException | IllegalStateException ex) {
        }
        return pub;
    }

    /**
     * Appends each name from columns followed by a comma and strips the last comma with the ",$"
     * regex, giving "SELECT _id,code,...,status_message FROM publications" in enum order.
     */
    public static String buildSelectQuery() {
        StringBuilder sb = new StringBuilder();
        for (String column : columns) {
            sb.append(column);
            sb.append(",");
        }
        return String.format("SELECT %s FROM %s", sb.toString().replaceAll(",$", ""),
                "publications");
    }

    /**
     * Closes the cursor in every case, including when reading throws; returns null for an empty
     * result or when readPublication fails.
     */
    public static Publication readFirstPublication(Cursor cursor) {
        try {
            return cursor.moveToFirst() ? readPublication(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    public static Publication getPublicationByCode(String code) {
        // Concatenating Column.CODE inserts its name through toString while the code itself is
        // bound as a parameter; SELECT * relies on the table's column order matching the enum.
        String sql = "SELECT * FROM publications WHERE " + Column.CODE + " = ?";

        Cursor cursor = getInstance().rawQuery(sql, new String[]{code});

        return readFirstPublication(cursor);
    }

    /**
     * Keyed by code, which is UNIQUE in the table, so no entry overwrites another; rows
     * readPublication cannot read are skipped, and an empty table yields an empty map.
     */
    public static Map<String, Publication> getAllPublications() {
        Map<String, Publication> publications = new HashMap<>();

        String sql = buildSelectQuery();
        Cursor cursor = getInstance().rawQuery(sql, new String[]{});

        try {
            while (cursor.moveToNext()) {
                Publication publication = readPublication(cursor);
                if(publication != null)
                 publications.put(publication.code, publication);
            }
        } finally {
            cursor.close();
        }
        return publications;
    }

    // Download ids of publications whose download status is 1 or 2
    public static List<Long> getActiveDownloadIds() {
        // Builds "SELECT download_id FROM publications WHERE download_status IN ( 1, 2)" with no
        // bind arguments.
        String sql = new StringBuilder("SELECT ").append(Column.DOWNLOAD_ID).append(" FROM ").append("publications")
                .append(" WHERE ").append(Column.DOWNLOAD_STATUS).append(" IN ( ")
                .append(1).append(", ").append(2)
                .append(")").toString();

        Cursor cursor = getInstance().rawQuery(sql, new String[]{});

        List<Long> downloadIds = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                // download_id is nullable in the schema, and getLong would read a NULL as 0, so
                // NULL values are skipped.
                if (!cursor.isNull(0)) {
                    downloadIds.add(cursor.getLong(0));
                }
            }
        } finally {
            cursor.close();
        }

        return downloadIds;
    }

    /**
     * Column order here matches the Column enum and the columns array, which readPublication
     * depends on for SELECT *. code is UNIQUE and NOT NULL, which lets savePublication ignore
     * duplicates and the lookups treat code as a key; title, purchase_status and sort_title are
     * NOT NULL, and the sync number columns default to 0.
     */
    public static void createSchema(SQLiteDatabase db) {
        StringBuilder createSql = new StringBuilder("CREATE TABLE ").append("publications").append(" ( ").append(Column.ID)
                .append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                .append(Column.CODE).append(" TEXT NOT NULL UNIQUE, ")
                .append(Column.TITLE).append(" TEXT NOT NULL, ")
                .append(Column.SUBTITLE).append(" TEXT NULL, ")
                .append(Column.DESCRIPTION).append(" TEXT NULL, ")
                .append(Column.VERSION).append(" INTEGER NULL, ")
                .append(Column.SERVER_VERSION).append(" INTEGER NULL, ")
                .append(Column.DOWNLOAD_ID).append(" INTEGER NULL, ")
                .append(Column.DOWNLOAD_STATUS).append(" INTEGER NULL, ")
                .append(Column.PROGRESS_METRIC).append(" INTEGER NULL, ")
                .append(Column.PERFORMANCE_METRIC).append(" INTEGER NULL,")
                .append(Column.PURCHASE_ID).append(" TEXT NULL,")
                .append(Column.PRICE).append(" TEXT NULL,")
                .append(Column.PURCHASE_STATUS).append(" INTEGER NOT NULL,")
                .append(Column.LONG_DESCRIPTION).append(" TEXT NULL,")
                .append(Column.PROGRESS_SYNC_NUM).append(" INTEGER NOT NULL DEFAULT 0,")
                .append(Column.PERFORMANCE_SYNC_NUM).append(" INTEGER NOT NULL DEFAULT 0,")
                .append(Column.SELF_EVALUATION_SYNC_NUM).append(" INTEGER NOT NULL DEFAULT 0, ")
                .append(Column.SORT_TITLE).append(" TEXT NOT NULL, ")
                .append(Column.TEXT_SYNC_NUM).append(" INTEGER NOT NULL DEFAULT 0, ")
                .append(Column.HAS_CONVERTED_STORED_TEXT).append(" INTEGER NOT NULL CHECK (")
                .append(Column.HAS_CONVERTED_STORED_TEXT).append(" IN (0, 1)) DEFAULT 0,")
                .append(Column.NOTE_SYNC_NUM).append(" INTEGER NOT NULL DEFAULT 0, ")
                .append(Column.STATUS_MESSAGE).append(" TEXT NULL);");

        db.execSQL(createSql.toString());

        // One row per publication code holding its data version; UNIQUE on publication_code is
        // what makes savePublication's ignoring insert keep an existing value.
        StringBuilder dataVersionSql = new StringBuilder("CREATE TABLE publication_data_version (")
                .append("_id INTEGER PRIMARY KEY AUTOINCREMENT, ")
                .append("publication_code TEXT NOT NULL UNIQUE, ")
                .append("data_version INTEGER NOT NULL);");
        db.execSQL(dataVersionSql.toString());
    }

    /**
     * Updates only an existing row; for a code without one nothing is written.
     */
    public static void setDataVersion(SQLiteDatabase db, String code, int dataVersion) {
        ContentValues values = new ContentValues();
        values.put("data_version", dataVersion);
        db.update(
                "publication_data_version",
                values,
                "publication_code = ?",
                new String[]{code});
    }

    public static void runStatement(String code) { PublicationDao.getInstance().runTransaction(new DeleteOperation(code));}

    /**
     * Returns -1 when no row exists for the code, so callers can tell a missing row from a stored
     * version; the "1" argument limits the query to one row.
     */
    public static int getDataVersion(SQLiteDatabase db, String code) {
        Cursor cursor = db.query(
                "publication_data_version",
                new String[]{"data_version"},
                "publication_code = ?",
                new String[]{code},
                null, null, null, "1");

        int version = -1;
        try {
            if (cursor.moveToFirst()) {
                version = cursor.getInt(0);
            }
        } finally {
            cursor.close();
        }
        return version;
    }

    // Returns the publications that have a purchase id and a purchase status other than 10.
    public static List<Publication> getPurchasedPublications() {
        // Builds "SELECT * FROM publications WHERE purchase_id IS NOT NULL AND purchase_status <>
        // 10"; the 10 is appended as text, so no bind arguments are needed, and SELECT * again
        // relies on table column order for readPublication.
        String sql = new StringBuilder("SELECT * FROM ").append("publications")
                .append(" WHERE ").append(Column.PURCHASE_ID).append(" IS NOT NULL AND ")
                .append(Column.PURCHASE_STATUS).append(" <> ").append(10)
                .toString();

        Cursor cursor = getInstance().rawQuery(sql, new String[]{});

        List<Publication> purchasedPublications = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                Publication purchasedPublication = readPublication(cursor);
                purchasedPublications.add(purchasedPublication);
            }
        } finally {
            cursor.close();
        }

        return purchasedPublications;
    }

    // Returns all non-null purchase ids.
    public static List<String> getPurchasedCodes() {
        // purchase_id has no UNIQUE constraint, so the same id can appear more than once in the
        // result.
        String sql = new StringBuilder("SELECT ").append(Column.PURCHASE_ID)
                .append(" FROM ").append("publications")
                .append(" WHERE ").append(Column.PURCHASE_ID).append(" IS NOT NULL")
                .toString();

        Cursor cursor = getInstance().rawQuery(sql, new String[]{});

        List<String> purchasedCodes = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                String purchasedCode = cursor.getString(0);
                purchasedCodes.add(purchasedCode);
            }
        } finally {
            cursor.close();
        }

        return purchasedCodes;
    }

    /**
     * Returns false both when the stored flag is 0 and when no row matches the code.
     */
    public static boolean hasConvertedStoredText(SQLiteDatabase db, String code) {
        Cursor cursor = db.query(
                "publications",
                new String[]{Column.HAS_CONVERTED_STORED_TEXT.text},
                Column.CODE + " = ?",
                new String[]{code},
                null, null, null, "1");
        try {
            boolean hasConvertedStoredText = false;
            if (cursor.moveToFirst()) {
                hasConvertedStoredText = cursor.getInt(0) != 0;
            }
            return hasConvertedStoredText;
        } finally {
            cursor.close();
        }
    }

    public static void setHasConvertedStoredText(SQLiteDatabase db, String code,
                                                 boolean hasConvertedStoredText) {
        String whereClause = Column.CODE + " = ?";
        String[] whereArgs = new String[] { code };
        ContentValues values = new ContentValues();
        // Column.toString returns the column name, so this key equals
        // HAS_CONVERTED_STORED_TEXT.text; the flag is stored as 1 or 0 to satisfy the CHECK
        // constraint.
        values.put(Column.HAS_CONVERTED_STORED_TEXT.toString(),
            hasConvertedStoredText ? 1 : 0);
        db.update("publications", values, whereClause, whereArgs);
    }

    /**
     * Creates the helper on the first call and returns that same one from the static field
     * afterwards.
     */
    public static QueryHelper getInstance(){
        if(instance == null)
            instance = new QueryHelper();

        return instance;
    }

    /**
     * Public and not final, so code elsewhere can replace the shared helper that getInstance
     * returns.
     */
    public static QueryHelper instance;

    // Declared in table order; readPublication uses the ordinals as cursor column indexes.
    public enum Column {
        ID("_id"), CODE("code"), TITLE("title"), SUBTITLE("subtitle"), DESCRIPTION("description"),
        VERSION("version"), SERVER_VERSION("server_version"), DOWNLOAD_ID("download_id"),
        DOWNLOAD_STATUS("download_status"), PROGRESS_METRIC("progress_metric"),
        PERFORMANCE_METRIC("performance_metric"), PURCHASE_ID("purchase_id"),
        PRICE("price"), PURCHASE_STATUS("purchase_status"),
        LONG_DESCRIPTION("long_description"), PROGRESS_SYNC_NUM("progress_sync_num"),
        PERFORMANCE_SYNC_NUM("performance_sync_num"),
        SELF_EVALUATION_SYNC_NUM("self_evaluation_sync_num"), SORT_TITLE("sort_title"),
        TEXT_SYNC_NUM("text_sync_num"), HAS_CONVERTED_STORED_TEXT("has_converted_stored_text"),
        NOTE_SYNC_NUM("note_sync_num"), STATUS_MESSAGE("status_message");

        public String text;
        Column(String text) {
            this.text = text;
        }

        /**
         * Returning the column name lets a Column be concatenated or formatted straight into SQL,
         * as most queries in this class do.
         */
        @Override
        public String toString() {
            return text;
        }
    }

    /**
     * Same names in the same order as the enum, so the column positions in buildSelectQuery's
     * SELECT equal the ordinals readPublication reads.
     */
    public static final String[] columns = {
            Column.ID.text, Column.CODE.text, Column.TITLE.text, Column.SUBTITLE.text,
            Column.DESCRIPTION.text, Column.VERSION.text, Column.SERVER_VERSION.text,
            Column.DOWNLOAD_ID.text, Column.DOWNLOAD_STATUS.text, Column.PROGRESS_METRIC.text,
            Column.PERFORMANCE_METRIC.text, Column.PURCHASE_ID.text, Column.PRICE.text,
            Column.PURCHASE_STATUS.text, Column.LONG_DESCRIPTION.text,
            Column.PROGRESS_SYNC_NUM.text, Column.PERFORMANCE_SYNC_NUM.text,
            Column.SELF_EVALUATION_SYNC_NUM.text, Column.SORT_TITLE.text,
            Column.TEXT_SYNC_NUM.text, Column.HAS_CONVERTED_STORED_TEXT.text,
            Column.NOTE_SYNC_NUM.text,Column.STATUS_MESSAGE.text
    };
}
