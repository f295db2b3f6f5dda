/*
 * Runs app downloads as a bound service. Clients reach it through the IDownloadService binder,
 * which finds or creates a Task for each DownloadEntry and starts a DownloadThread for every new
 * one. The thread reports back through the DownloadListener callbacks. These update the entry,
 * tell each registered client, post a progress notification when asked to, and on success send the
 * task's PendingIntent once. All task access locks the static task list, which binder threads and
 * download threads both touch.
 */
package com.bratebex.manager.move.app.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.bratebex.manager.move.app.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Downloads each task once on a DownloadThread, tells the task's clients how it goes, and sends
 * the task's PendingIntent when its file is complete.
 */
public class DownloadService extends Service implements DownloadThread.DownloadListener {
    /**
     * The running tasks, shared by every instance so that a rebound service still knows them.
     */
    private static final ArrayList<Task> tasks = new ArrayList<Task>();

    /**
     * Per-download state: the entry, the clients told of changes, the notification options, and
     * the intent with a flag so it goes out at most once.
     */
    static final class Task {
        final DownloadEntry entry;
        final ArrayList<IDownloadClient> clients = new ArrayList<IDownloadClient>();
        boolean notify;
        String title;
        PendingIntent intent;
        /**
         * Set before sending, so setIntent and onFinished cannot both send the same intent.
         */
        boolean intentSent;

        Task(DownloadEntry entry) {
            this.entry = entry;
        }
    }

    /**
     * BIND_AUTO_CREATE creates the service if it is not running, and the result says whether the
     * bind was accepted.
     */
    public static boolean bind(Context context, ServiceConnection connection) {
        return context.bindService(new Intent(context, DownloadService.class), connection,
                Context.BIND_AUTO_CREATE);
    }

    public static void unbind(Context context, ServiceConnection connection) {
        // unbindService throws IllegalArgumentException for a connection that is not bound, so a
        // second unbind does nothing.
        try {
            context.unbindService(connection);
        } catch (IllegalArgumentException e) {
            // not bound
        }
    }

    private final IDownloadService.DownloadServiceStub binder = new IDownloadService.DownloadServiceStub() {
        @Override
        public DownloadEntry queryTask(DownloadEntry entry, IDownloadClient client) {
            synchronized (tasks) {
                Task task = findTask(entry);
                // Registers the client only for a task that already exists; null tells the caller
                // no such download is running or kept.
                if (task == null) {
                    return null;
                }
                addClient(task, client);
                return task.entry;
            }
        }

        @Override
        public void updateTask(DownloadEntry entry, IDownloadClient client) {
            synchronized (tasks) {
                // Only detaches the client from the matching task, and the download goes on.
                Task task = findTask(entry);
                if (task != null) {
                    removeClient(task, client);
                }
            }
        }

        @Override
        public int addTaskWithListener(DownloadEntry entry, IDownloadClient client) throws RemoteException {
            Task task;
            synchronized (tasks) {
                task = addTask(entry);
                addClient(task, client);
            }
            // The client is called after the lock is released, so the call into it does not hold
            // the task list; a RemoteException here reaches the caller.
            client.onTaskAdded(task.entry);
            // The id comes from the task's own entry, which for an existing download is the thread
            // id set in addTask, not the caller's entry.
            return task.entry.taskId;
        }

        @Override
        public void addTaskWithOptions(DownloadEntry entry, boolean notify, String title, PendingIntent intent) {
            synchronized (tasks) {
                Task task = addTask(entry);
                // The options replace earlier ones on every call, even for a task that already
                // existed.
                task.notify = notify;
                task.title = title;
                setIntent(task, intent);
            }
        }

        @Override
        public void addTaskWithIntent(DownloadEntry entry, PendingIntent intent) {
            synchronized (tasks) {
                setIntent(addTask(entry), intent);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Binder calls only have the caller's entry, so they match by isSameTask.
     */
    private static Task findTask(DownloadEntry entry) {
        for (Task task : tasks) {
            if (task.entry.isSameTask(entry)) {
                return task;
            }
        }
        return null;
    }

    /**
     * Listener callbacks pass the thread id, which addTask copied into the entry.
     */
    private static Task findTask(int taskId) {
        for (Task task : tasks) {
            if (task.entry.taskId == taskId) {
                return task;
            }
        }
        return null;
    }

    /**
     * The task for the entry, or a new one started for it. A finished task stays while its file
     * does, so that options given after the download ended still reach it.
     */
    private Task addTask(DownloadEntry entry) {
        Task task = findTask(entry);
        if (task != null && task.entry.status == DownloadEntry.DOWNLOAD_STATE_DOWNLOADED
                && !new File(task.entry.filePath).exists()) {
            tasks.remove(task);
            task = null;
        }
        if (task == null) {
            task = new Task(entry);
            DownloadThread thread = new DownloadThread(getApplicationContext(), entry, this);
            // The id is set before the task is listed and the thread started, so the thread's
            // callbacks can find the task by it.
            entry.taskId = thread.getTaskId();
            tasks.add(task);
            // Callers hold the tasks lock here, so the thread's first callback waits until the
            // task is in the list.
            thread.start();
        }
        return task;
    }

    /**
     * Sets the intent sent when the file is complete; sends it now if it is.
     */
    private static void setIntent(Task task, PendingIntent intent) {
        task.intent = intent;
        if (task.entry.status == DownloadEntry.DOWNLOAD_STATE_DOWNLOADED) {
            sendIntent(task);
        }
    }

    private static void sendIntent(Task task) {
        if (task.intent != null && !task.intentSent) {
            task.intentSent = true;
            try {
                // A cancelled PendingIntent is dropped; intentSent stays true, so it is not tried
                // again.
                task.intent.send();
            } catch (PendingIntent.CanceledException e) {
                // the receiver is gone
            }
        }
    }

    private static void addClient(Task task, IDownloadClient client) {
        if (client != null) {
            // Removing first keeps one entry per client binder, so a client that registers twice
            // is told only once.
            removeClient(task, client);
            task.clients.add(client);
        }
    }

    private static void removeClient(Task task, IDownloadClient client) {
        Iterator<IDownloadClient> iterator = task.clients.iterator();
        while (iterator.hasNext()) {
            // Binders are compared because asInterface wraps a remote client in a new proxy on
            // each call.
            if (iterator.next().asBinder() == client.asBinder()) {
                iterator.remove();
            }
        }
    }

    private void onTaskChanged(Task task, boolean removed) {
        Iterator<IDownloadClient> iterator = task.clients.iterator();
        while (iterator.hasNext()) {
            try {
                if (removed) {
                    iterator.next().onTaskRemoved(task.entry);
                } else {
                    iterator.next().onTaskStateChanged(task.entry, task.entry.status);
                }
            } catch (RemoteException e) {
                // A client whose callback throws RemoteException is dropped from the task.
                iterator.remove();
            }
        }
        // Only state changes are posted, and a removed task keeps its last notification.
        if (task.notify && !removed) {
            DownloadEntry entry = task.entry;
            Notification.Builder builder = new Notification.Builder(this)
                    .setSmallIcon(R.drawable.icon_default)
                    .setContentTitle(task.title)
                    .setContentText(entry.getStatusText(this))
                    .setContentInfo(entry.getProgressText())
                    .setProgress(100, entry.getProgress(), false);
            // When the download is done, the notification shows the done text, opens the task's
            // intent on tap and clears itself.
            if (entry.status == DownloadEntry.DOWNLOAD_STATE_DOWNLOADED) {
                builder.setContentText(getString(R.string.download_service_state_downloaded, task.title))
                        .setContentIntent(task.intent)
                        .setAutoCancel(true);
            }
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(entry.taskId, builder.getNotification());
        }
    }

    @Override
    public void onStart(int threadId) {
        synchronized (tasks) {
            Task task = findTask(threadId);
            task.entry.setConnecting();
            onTaskChanged(task, false);
        }
    }

    @Override
    public void onConnected(int threadId) {
        synchronized (tasks) {
            Task task = findTask(threadId);
            task.entry.setDownloading();
            onTaskChanged(task, false);
        }
    }

    @Override
    public void onProgress(int threadId, long downloadedSize, long totalSize) {
        synchronized (tasks) {
            Task task = findTask(threadId);
            task.entry.updateProgress(downloadedSize, totalSize);
            onTaskChanged(task, false);
        }
    }

    @Override
    public boolean isCancelled(int threadId) {
        return false;
    }

    @Override
    public void onFinished(int threadId, int code) {
        synchronized (tasks) {
            Task task = findTask(threadId);
            task.entry.setResult(code);
            onTaskChanged(task, false);
            // A successful task stays listed with its intent sent. A failed one is removed, and
            // clients get onTaskRemoved after the state change.
            if (code == DownloadThread.DOWNLOAD_RESULT_SUCCESS) {
                sendIntent(task);
            } else {
                tasks.remove(task);
                onTaskChanged(task, true);
            }
        }
    }
}
