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
}
