package cc.fenvifen.client.util;

import android.app.DownloadManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

public final class DownloadKt {
	@JavascriptInterface
	public static final Cursor getDownloadByUrl(DownloadManager $this$getDownloadByUrl, Context context, String[] urls) {
		int n = urls.length;
		String[] args = new String[n];
		int n2 = urls.length;
		for (int i = 0; i < n2; ++i) {
			// Adds one placeholder per URL so that urls bind as selection arguments. For example,
			// two URLs give "uri=? OR uri=?".
			args[i] = "uri=?";
		}

		// An empty array gives a null selection, which matches every row.
		String join = !(urls.length == 0) ? TextUtils.join((CharSequence) " OR ", (Object[]) args) : null;
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("getDownloadByUrl");
		stringBuilder.append(Arrays.toString(urls));
		stringBuilder.append(": ");
		stringBuilder.append(join);
		ContentResolver contentResolver = context.getContentResolver();
		Uri parse = Uri.parse("content://downloads/my_downloads");
		Cursor cursor = contentResolver.query(parse, null, join, urls, null);
		List<Long> ids = new ArrayList<Long>();
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					// Each row's uri is checked again against urls, so an empty array still yields
					// no ids.
					if (ArraysKt.contains(urls, cursor.getString(cursor.getColumnIndex("uri")))) {
						ids.add(cursor.getLong(cursor.getColumnIndex("_id")));
					}
				}
			} catch (Exception ignore) {
			} finally {
				cursor.close();
			}
		}
		StringBuilder cursor1 = new StringBuilder();
		cursor1.append("getDownloadByUrl");
		String s = Arrays.toString(urls);
		cursor1.append(s);
		cursor1.append(": ");
		cursor1.append(ids);
		return ids.isEmpty() ? null : $this$getDownloadByUrl.query(new DownloadManager.Query().setFilterById(Arrays.copyOf(CollectionsKt.toLongArray(ids), ids.size())));
	}
}
