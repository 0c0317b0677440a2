/*
 * Singleton one-argument function that casts its item to AdEntity, requires it to be non-null,
 * inserts it through the database's bookDao and returns Unit. UpdateCPDWorker hands INSTANCE to
 * AppInfoRepository.fetchAppInfos.
 */
package client.android.com.wejob.work;

import client.android.com.wejob.content.database.AdEntity;
import client.android.com.wejob.content.database.AppDatabase;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class InsertAppInfo extends Lambda implements Function1 {
    public static final InsertAppInfo INSTANCE = new InsertAppInfo();

    InsertAppInfo() {
        super(1);
    }

    @Override
    public final Object invoke(Object item) {
        AdEntity adEntity = (AdEntity) item;
        Intrinsics.checkParameterIsNotNull(adEntity, "it");
        long rowId = AppDatabase.Companion.getDatabase().bookDao().insert(adEntity);
        new StringBuilder().append(adEntity.name).append(" >> ").append(rowId);
        return Unit.INSTANCE;
    }
}
