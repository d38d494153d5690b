/*
 * Applies a self-evaluation sync result to the database as one DatabaseTransaction: it marks the
 * evaluations just sent as uploaded, then counts the publication's local evaluations still
 * waiting. Depending on that count and on whether ratings were received, it advances the
 * publication's self_evaluation_sync_num and stores the received ratings. The constructor only
 * stores its arguments; all the work happens in apply, which returns false when a received rating
 * cannot be read.
 */
package app.pagemark.storage;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.Iterator;
import java.util.List;

import app.pagemark.model.Publication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SelfEvaluationSync implements DatabaseHelper.DatabaseTransaction {
        /**
         * Evaluations that were sent to the server; null means none are marked.
         */
        public final List<AnnotationTable.Evaluation> evaluations;
        public final Publication publication;
        /**
         * Sync number to store on the publication; -1 means none is stored.
         */
        public final int syncNum;
        /**
         * Ratings received from the server, or null when none were received.
         */
        public final JSONArray ratings;

        @Override
        public boolean apply(SQLiteDatabase database) {
            Integer uploaded = 1;
            String whereClause = String.format("%s = ?", AnnotationTable.Column.ID.text);
            if (this.evaluations != null) {
                Iterator<AnnotationTable.Evaluation> iterator = this.evaluations.iterator();

                while(iterator.hasNext()) {
                    AnnotationTable.Evaluation evaluation = iterator.next();
                    // Each evaluation row is matched by its id and set to is_uploaded = 1.
                    String[] whereArgs = new String[]{String.valueOf(evaluation.id)};
                    ContentValues values = new ContentValues();
                    values.put(AnnotationTable.Column.IS_UPLOADED.text, uploaded);
                    database.update("self_evaluation", values, whereClause, whereArgs);
                }
            }

            // Counts this publication's rows whose is_uploaded is 0; rows marked just above are no
            // longer counted.
            SQLiteStatement countStatement = database.compileStatement(String.format("SELECT count(*) FROM %s WHERE %s = ? AND NOT %s", "self_evaluation", AnnotationTable.Column.PUBLICATION_CODE.text, AnnotationTable.Column.IS_UPLOADED.text));
            countStatement.bindString(1, this.publication.code);
            boolean hasPendingUploads = countStatement.simpleQueryForLong() > 0L;
            boolean hasRatings = this.ratings != null;

            // The sync number is stored unless pending rows and received ratings occur together,
            // or syncNum is -1. For example 2 pending rows with ratings present leave both the
            // sync number and the ratings unwritten, while 2 pending rows with null ratings still
            // advance the sync number.
            if ((!hasPendingUploads || !hasRatings) && this.syncNum != -1) {
                SQLiteStatement updateStatement = database.compileStatement(String.format("UPDATE %s SET %s = ? WHERE %s = ?", "publications", PublicationDao.Column.SELF_EVALUATION_SYNC_NUM.text, PublicationDao.Column.CODE.text));
                updateStatement.bindLong(1, this.syncNum);
                updateStatement.bindString(2, this.publication.code);
                updateStatement.execute();
            }

            // Only store the received ratings when no local ratings are waiting for upload
            if (hasRatings && !hasPendingUploads) {
                try {
                    for(int i = 0; i < this.ratings.length(); ++i) {
                        JSONObject rating = this.ratings.getJSONObject(i);
                        ContentValues ratingValues = new ContentValues();
                        ratingValues.put(AnnotationTable.Column.PUBLICATION_CODE.text, this.publication.code);
                        ratingValues.put(AnnotationTable.Column.CHAPTER_ID.text, rating.getString("chapter_id"));
                        ratingValues.put(AnnotationTable.Column.STATEMENT_NUMBER.text, rating.getString("statement_number"));
                        ratingValues.put(AnnotationTable.Column.RATING.text, rating.getString("rating"));
                        ratingValues.put(AnnotationTable.Column.IS_UPLOADED.text, uploaded);
                        // A received rating that clashes on a unique key replaces the local row.
                        // Received ratings are stored as already uploaded.
                        database.insertWithOnConflict("self_evaluation", null, ratingValues, SQLiteDatabase.CONFLICT_REPLACE);
                    }
                } catch (JSONException e) {
                    // getString throws JSONException for a missing key; ratings before the failing
                    // entry have already been inserted when false is returned.
                    e.printStackTrace();
                    return false;
                }
            }

            return true;
        }

        public SelfEvaluationSync(List<AnnotationTable.Evaluation> evaluations, Publication publication, JSONArray ratings, int syncNum) {
            this.evaluations = evaluations;
            this.publication = publication;
            this.ratings = ratings;
            this.syncNum = syncNum;
        }
    }
