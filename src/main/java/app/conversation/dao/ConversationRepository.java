package app.conversation.dao;

import android.content.Context;

import java.util.List;

import app.conversation.model.Conversation;
import oracle.cloud.bots.mobile.core.Bots;

public class ConversationRepository {
    public DaoHolder daoHolder;
    public List<Conversation> conversations;

    public ConversationRepository(Context context) {
        daoHolder = new DaoHolder(context);
    }

    /**
     * Blocks the calling thread until a worker loads the configured user's rows. Returns null when
     * no bot configuration is set.
     */
    public List<Conversation> fetchConversations() {
        if(Bots.getBotsConfiguration() != null) {
            ConversationRepository repository = this;
            final Thread thread = Thread.currentThread();

            try {
                synchronized (thread) {
                    // The worker is started while the lock is held, so its notify cannot come before the wait
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (thread) {
                                repository.conversations = ((ConversationDaoImpl) repository.daoHolder.dao).getConversationsByUserId(Bots.getBotsConfiguration().getServerConnectionConfig().userId);
                                thread.notify();
                            }
                        }
                    }).start();
                    // wait releases the lock on thread, which lets the worker enter its
                    // synchronized block and later notify.
                    thread.wait();
                }
            } catch (InterruptedException e) {
                // On interrupt, this returns whatever conversations already held, which may be an
                // earlier list or null.
                e.printStackTrace();
            }
            return conversations;
        }
        return null;
    }

    /**
     * Marks the configured user's rows read. Returns false when no bot configuration is set.
     */
    public boolean markAllRead() {
        return runAndWait(new StatusUpdateTask(this));
    }

    /**
     * Stores one row on a worker thread without waiting for it.
     */
    public void saveConversation(Conversation conversation) {
        new Thread(new InsertConversationTask(this, conversation)).start();
    }

    /**
     * Deletes the configured user's rows. Returns false when no bot configuration is set.
     */
    public boolean deleteAllMessages() {
        return runAndWait(new DeleteByUserTask(this));
    }

    /**
     * Runs the task on a worker thread, as Room does not allow the main thread, and waits for it.
     */
    public boolean runAndWait(final Runnable task) {
        if (Bots.getBotsConfiguration() == null) {
            return false;
        }
        final boolean[] done = {false};
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                task.run();
                done[0] = true;
            }
        });
        worker.start();
        try {
            worker.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        }
        return done[0];
    }
}
