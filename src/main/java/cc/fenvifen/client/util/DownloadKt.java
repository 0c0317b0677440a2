/*
 * Looks up rows in the app's download provider whose uri matches any given URL, then queries
 * DownloadManager by the collected ids to return a status cursor.
 */
package cc.fenvifen.client.util;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

public final class DownloadKt {
	@JavascriptInterface
	public static final Cursor getDownloadByUrl(DownloadManager downloadManager, Context context, String[] urls) {
		String[] args = new String[urls.length];
		for (int i = 0; i < urls.length; ++i) {
			args[i] = "uri=?";
		}

		// Builds "uri=? OR uri=?…", one placeholder per URL, bound to urls in the same order.
		String selection = urls.length != 0 ? TextUtils.join(" OR ", args) : null;
		Cursor cursor = context.getContentResolver().query(Uri.parse("content://downloads/my_downloads"), null, selection,
				urls, null);
		List<Long> ids = new ArrayList<Long>();
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					// Each row is checked again against urls; an exception while reading stops the
					// scan but keeps the ids gathered so far.
					if (ArraysKt.contains(urls, cursor.getString(cursor.getColumnIndex("uri")))) {
						ids.add(cursor.getLong(cursor.getColumnIndex("_id")));
					}
				}
			} catch (Exception ignore) {
			} finally {
				cursor.close();
			}
		}
		// Null when nothing matched, which includes an empty urls array.
		return ids.isEmpty() ? null : downloadManager.query(new DownloadManager.Query().setFilterById(CollectionsKt.toLongArray(ids)));
	}
}
