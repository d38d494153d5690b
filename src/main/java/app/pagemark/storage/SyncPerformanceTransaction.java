/*
 * Applies a progress sync inside a database transaction callback. It marks the given progress rows
 * as uploaded, stores the new sync number on the publication row, and then inserts the progress
 * items received as JSON as already-uploaded rows. Each step is skipped when its input is null, or
 * when syncNum is -1 for the second step.
 */
package app.pagemark.storage;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.pagemark.model.Publication;

public final class SyncPerformanceTransaction implements DatabaseHelper.DatabaseTransaction {
    public final List<ProgressTable.ProgressRecord> records;
    public final int syncNum;
    public final Publication publication;
    public final JSONArray progressItems;

    @Override
    public boolean apply(SQLiteDatabase db) {
        String whereClause = String.format(
                "%s = ?",
                ProgressTable.ProgressColumn.ID.columnName
        );

        SQLiteStatement stmt = null;
        // Each listed row is updated by its id, setting is_uploaded to 1.
        if(records != null) {
            for (ProgressTable.ProgressRecord record : records) {
                ContentValues cv = new ContentValues();
                cv.put(ProgressTable.ProgressColumn.IS_UPLOADED.columnName, 1);
                String[] where = new String[]{
                        String.valueOf(record.id)
                };

                db.update("progress", cv, whereClause, where);
            }
        }

        // -1 means there is no sync number to store.
        if(syncNum != -1) {
            stmt = db.compileStatement(String.format(
                    "UPDATE %s SET %s = ? WHERE %s = ?",
                    "publications",
                    PublicationDao.Column.PROGRESS_SYNC_NUM.text,
                    PublicationDao.Column.CODE.text
            ));
            stmt.bindLong(1, syncNum);
            stmt.bindString(2, publication.code);
            stmt.execute();
        }

        try {
            if(progressItems != null) {
                for (int i = 0; i < progressItems.length(); i++) {
                    JSONObject progressItem = progressItems.getJSONObject(i);
                    ContentValues cv = new ContentValues();
                    cv.put(ProgressTable.ProgressColumn.PUBLICATION_CODE.columnName, publication.code);
                    // Every inserted row gets the fixed chapter id "_".
                    cv.put(ProgressTable.ProgressColumn.CHAPTER_ID.columnName, "_");
                    cv.put(ProgressTable.ProgressColumn.TASK_ID.columnName, progressItem.getString("task_id"));
                    cv.put(ProgressTable.ProgressColumn.IS_COMPLETED.columnName, (progressItem.getBoolean("is_completed") ? 1 : 0));
                    cv.put(ProgressTable.ProgressColumn.IS_UPLOADED.columnName, 1);

                    // With CONFLICT_IGNORE, an item that breaks a constraint of the progress table
                    // is skipped and the existing row stays unchanged.
                    db.insertWithOnConflict(
                            "progress",
                            null,
                            cv,
                            SQLiteDatabase.CONFLICT_IGNORE
                    );
                }
            }
        } catch(JSONException e) {
            // A missing key or wrong type in any item returns false; items inserted before it and
            // the two earlier steps have already run on db.
            e.printStackTrace();
            return false;
        }

        return true;
    }

    public SyncPerformanceTransaction(List<ProgressTable.ProgressRecord> records, int syncNum, Publication publication, JSONArray progressItems) {
        this.records = records;
        this.syncNum = syncNum;
        this.publication = publication;
        this.progressItems = progressItems;
    }
}
