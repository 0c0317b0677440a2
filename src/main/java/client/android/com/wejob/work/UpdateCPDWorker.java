/*
 * WorkManager job that refreshes the stored app-info table. Companion.enqueue schedules it as
 * unique work named "CPDAppInfo" that needs a network connection and leaves an existing run in
 * place. isPending reports whether a recent update or an unfinished run makes a new one unneeded.
 * doWork clears the table, fetches fresh entries with InsertAppInfo as the per-item function,
 * records the time on success and asks for a retry when nothing comes back.
 */
package client.android.com.wejob.work;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.Operation;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import client.android.com.wejob.R;
import client.android.com.wejob.content.AppInfoRepository;
import client.android.com.wejob.content.Preferences;
import client.android.com.wejob.content.database.AdEntity;
import client.android.com.wejob.content.database.AppDatabase;
import client.android.com.wejob.utils.AppUtils;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class UpdateCPDWorker extends Worker {
    public static final Companion Companion = new Companion();
    /**
     * The context WorkManager supplies, kept for the repository fetch.
     */
    private final Context appContext;

    public UpdateCPDWorker(Context context, WorkerParameters workerParameters) {
        super(context, workerParameters);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(workerParameters, "params");
        this.appContext = context;
    }

    @Override
    public final ListenableWorker.Result doWork() {
        ListenableWorker.Result result;
        String log = "doWork: " + getId() + ' ';
        try {
            // The table is cleared before fetching, so a failed or empty fetch leaves it without
            // the previous rows until a later run succeeds.
            int clearedCount = AppDatabase.Companion.getDatabase().bookDao().clear();
            log = log + "cleared " + clearedCount + ", ";
            List<AdEntity> appInfos = AppInfoRepository.fetchAppInfos(this.appContext, InsertAppInfo.INSTANCE);
            // A null or empty result is treated as temporary, so retry puts the work back in the
            // queue and the update time is left unchanged.
            if (appInfos == null || appInfos.isEmpty()) {
                log = log + "request is empty.";
                result = Result.retry();
                Intrinsics.checkExpressionValueIsNotNull(result, "Result.retry()");
            } else {
                // Saved only on success; isPending compares the current time against this value.
                Preferences.putLong(R.string.pref_cpd_last_update_key, System.currentTimeMillis());
                log = log + "request " + appInfos.size();
                result = Result.success(new Data.Builder().putBoolean("success", true).build());
                Intrinsics.checkExpressionValueIsNotNull(result, "Result.success(Data.Buil\u2026                .build())");
            }
            return result;
        } catch (Exception e) {
            String message = e.getMessage();
            if (message == null) {
                message = e.getClass().getName();
            }
            Result failure = Result.failure(new Data.Builder().putBoolean("success", false).putString("message", message).build());
            Intrinsics.checkExpressionValueIsNotNull(failure, "Result.failure(Data.Buil\u2026                .build())");
            return failure;
        }
    }

    public static final class Companion {
        private Companion() {
        }

        // Pending while the last update is recent or a unique work run has not finished.
        public static boolean isPending() {
            try {
                long lastUpdate = Preferences.getLong(R.string.pref_cpd_last_update_key);
                // 360000 ms is six minutes. An update 300000 ms ago counts as pending, while one
                // 420000 ms ago moves on to the work-state check.
                if (System.currentTimeMillis() - lastUpdate < 360000) {
                    new StringBuilder("isPending: ignore, last update is ").append(AppUtils.formatTime(lastUpdate));
                    return true;
                }
                // get() blocks the calling thread until WorkManager answers.
                List<WorkInfo> workInfos = WorkManager.getInstance().getWorkInfosForUniqueWork("CPDAppInfo").get();
                if (workInfos != null) {
                    // No recorded work under this name means nothing is pending.
                    if (workInfos.isEmpty()) {
                        return false;
                    }
                    for (WorkInfo workInfo : workInfos) {
                        new StringBuilder("isPending: ").append(workInfo);
                        Intrinsics.checkExpressionValueIsNotNull(workInfo, "it");
                        WorkInfo.State state = workInfo.getState();
                        Intrinsics.checkExpressionValueIsNotNull(state, "it.state");
                        // Any run not yet finished, such as one enqueued again after a retry,
                        // makes the result true; false comes back only when every run has
                        // finished.
                        if (!state.isFinished()) {
                            return true;
                        }
                    }
                }
                return false;
            } catch (Throwable e) {
                // Checked exceptions from get() leave unchanged; sneakyThrow never returns, and
                // the throw keyword only gives the method a way out.
                throw sneakyThrow(e);
            }
        }

        public static Operation enqueue() {
            // With KEEP, a request is dropped while unfinished work with this name exists, so
            // repeated calls never queue a second run.
            Operation enqueueUniqueWork = WorkManager.getInstance().enqueueUniqueWork("CPDAppInfo", ExistingWorkPolicy.KEEP, new OneTimeWorkRequest.Builder(UpdateCPDWorker.class).setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()).build());
            Intrinsics.checkExpressionValueIsNotNull(enqueueUniqueWork, "WorkManager.getInstance(\u2026   .build()\n            )");
            return enqueueUniqueWork;
        }

        // Rethrows checked exceptions unchanged without declaring them.
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
