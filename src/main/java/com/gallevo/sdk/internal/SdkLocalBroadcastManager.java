/*
 * Delivers intents inside the process in three steps. registerReceiver indexes each receiver's
 * filters by action, and sendBroadcast matches an intent only against the records for its action
 * and queues the matches. It then posts a message to mHandler, and executePendingBroadcasts drains
 * the queue. mReceivers maps each receiver to its filters so unregisterReceiver can reach every
 * action list it appears in, while mActions is the lookup table that sendBroadcast reads. The
 * three collections and the records' broadcasting flags are read and changed only while holding
 * the mReceivers monitor, but receivers are called without it.
 */
package com.gallevo.sdk.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * Helper to register for and send broadcasts of Intents to local objects
 * within your process.  This has a number of advantages over sending
 * global broadcasts with {@link Context#sendBroadcast}:
 * <ul>
 * <li> You know that the data you are broadcasting won't leave your app, so
 * don't need to worry about leaking private data.
 * <li> It is not possible for other applications to send these broadcasts to
 * your app, so you don't need to worry about having security holes they can
 * exploit.
 * <li> It is more efficient than sending a global broadcast through the
 * system.
 * </ul>
 *
 * <p>This class is thread-safe.
 */
public class SdkLocalBroadcastManager {
    /**
     * Application context passed in by getInstance; every receiver gets this context, not the
     * sender's.
     */
    public final Context mAppContext;
    /**
     * Keys use the receiver's equals and hashCode. The list keeps filters in registration order,
     * including repeats, so registering the same filter twice adds a second record under each
     * action, and the receiver then gets each matching broadcast twice.
     */
    public final HashMap<BroadcastReceiver, ArrayList<IntentFilter>> mReceivers
            = new HashMap<BroadcastReceiver, ArrayList<IntentFilter>>();
    /**
     * Each record is listed once under every action of its filter, and all those lists share the
     * same record object.
     */
    public final HashMap<String, ArrayList<ReceiverRecord>> mActions
            = new HashMap<String, ArrayList<ReceiverRecord>>();
    /**
     * Broadcasts accepted by sendBroadcast but not yet delivered, in send order;
     * executePendingBroadcasts removes them in batches.
     */
    public final ArrayList<PendingBroadcast> mPendingBroadcasts
            = new ArrayList<PendingBroadcast>();

    /**
     * Guards only creation of the singleton. All other state is guarded by synchronizing on
     * mReceivers.
     */
    public static final Object mLock = new Object();
    /**
     * Set only by getInstance, while holding mLock, the first time it finds this null.
     */
    public static SdkLocalBroadcastManager mInstance;

    /**
     * The only message code used. sendBroadcast checks for it and posts it while holding
     * mReceivers, so at most one such message waits at a time.
     */
    private static final int MSG_EXEC_PENDING_BROADCASTS = 1;

    public final Handler mHandler;

    /**
     * Each registerReceiver call creates one record, so a receiver registered with two filters has
     * two independent records.
     */
    private static class ReceiverRecord {
        public final IntentFilter filter;
        public final BroadcastReceiver receiver;
        /**
         * True only while one sendBroadcast call is collecting matches. It stops the same record
         * being added twice to one broadcast, and is cleared before that call returns.
         */
        public boolean broadcasting;

        public ReceiverRecord(IntentFilter _filter, BroadcastReceiver _receiver) {
            filter = _filter;
            receiver = _receiver;
        }

        /**
         * The debug path in sendBroadcast appends a whole action list, which calls this for each
         * record.
         */
        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder(128);
            builder.append("Receiver{");
            builder.append(receiver);
            builder.append(" filter=");
            builder.append(filter);
            builder.append("}");
            return builder.toString();
        }
    }

    /**
     * Pairs an intent with the records chosen at send time. Each send builds a new receivers list
     * that is not shared with mActions, so later registrations never add to it.
     */
    private static class PendingBroadcast {
        public final Intent intent;
        public final ArrayList<ReceiverRecord> receivers;

        public PendingBroadcast(Intent intent, ArrayList<ReceiverRecord> receivers) {
            this.intent = intent;
            this.receivers = receivers;
        }
    }

    /**
     * Stores the context as given; only getInstance converts it to the application context first.
     */
    public SdkLocalBroadcastManager(Context context) {
        mAppContext = context;
        // Receivers run on the ZdHandlers looper, never on the thread that called sendBroadcast.
        mHandler = new BroadcastHandler(this, ZdHandlers.getLooper());
    }

    /**
     * Get the LocalBroadcastManager instance to use in your application.
     * Make sure you are using the same classloader for all calls to this method otherwise you
     * may end up with two SdkLocalBroadcastManager instances.
     *
     * @param context The application context
     * @return The instance of the LocalBroadcastManager to be used.
     */
    public static SdkLocalBroadcastManager getInstance(Context context) {
        synchronized (mLock) {
            if (mInstance == null) {
                // Only the application context is kept, so the singleton does not hold on to the
                // caller's context.
                mInstance = new SdkLocalBroadcastManager(context.getApplicationContext());
            }
            return mInstance;
        }
    }

    /**
     * Register a receiver to be run on the manager's handler thread.  The <var>receiver</var> will
     * be called with any broadcast Intent that matches <var>filter</var>.
     *
     * @param receiver The ToggleableReceiver to handle the broadcast.
     * @param filter   Selects the Intent broadcasts to be received.
     * @see #unregisterReceiver
     */
    public void registerReceiver(ToggleableReceiver receiver,
                                 IntentFilter filter) {
        // Index updates hold the same lock as sendBroadcast, so a send sees either none or all of
        // this filter's actions.
        synchronized (mReceivers) {
            ReceiverRecord entry = new ReceiverRecord(filter, receiver);
            // A receiver may register several filters. They accumulate here, and
            // unregisterReceiver walks all of them.
            ArrayList<IntentFilter> filters = mReceivers.get(receiver);
            if (filters == null) {
                filters = new ArrayList<IntentFilter>(1);
                mReceivers.put(receiver, filters);
            }
            filters.add(filter);
            // A filter with no actions is stored but can never match, because sendBroadcast looks
            // records up by action.
            for (int i = 0; i < filter.countActions(); i++) {
                String action = filter.getAction(i);
                ArrayList<ReceiverRecord> entries = mActions.get(action);
                if (entries == null) {
                    entries = new ArrayList<ReceiverRecord>(1);
                    mActions.put(action, entries);
                }
                // Records are appended, so the receivers under one action are matched, and later
                // called, in registration order.
                entries.add(entry);
            }
        }
    }

    /**
     * Static entry that drains the given manager's queue at once, running its receivers on the
     * calling thread.
     */
    public static void executePendingFor(SdkLocalBroadcastManager broadcastManager2) {
        broadcastManager2.executePendingBroadcasts();
    }

    /**
     * Delivers in send order: broadcasts in one snapshot go out in queue order, and each reaches
     * its receivers in registration order. An exception from onReceive leaves this method, and the
     * rest of that snapshot is not delivered because it was already removed from the queue.
     */
    public final void executePendingBroadcasts() {
        // Repeats until the queue is empty, so broadcasts sent from inside onReceive are delivered
        // in the same pass.
        while (true) {
            final PendingBroadcast[] broadcasts;
            // Takes a snapshot and clears the queue under the lock. Receivers then run outside it,
            // so other threads are not blocked during dispatch.
            synchronized (mReceivers) {
                final int numBroadcasts = mPendingBroadcasts.size();
                if (numBroadcasts <= 0) {
                    break;
                }
                broadcasts = new PendingBroadcast[numBroadcasts];
                mPendingBroadcasts.toArray(broadcasts);
                mPendingBroadcasts.clear();
            }
            for (final PendingBroadcast pendingBroadcast : broadcasts) {
                // The receiver list was fixed at send time, so a receiver unregistered after the
                // send still gets this intent.
                for (int j = 0; j < pendingBroadcast.receivers.size(); j++) {
                    // Every receiver gets the manager's stored context and the same Intent object
                    // the sender passed.
                    pendingBroadcast.receivers.get(j).receiver.onReceive(mAppContext,
                            pendingBroadcast.intent);
                }
            }
        }
    }

    /**
     * Broadcast the given intent to all interested BroadcastReceivers.  This
     * call is asynchronous; it returns immediately, and you will continue
     * executing while the receivers are run.
     *
     * @param intent The Intent to broadcast; all receivers matching this
     *               Intent will receive the broadcast.
     */
    public boolean sendBroadcast(Intent intent) {
        // Matching and queuing happen under one lock, so the chosen receivers cannot interleave
        // with a register or unregister call.
        synchronized (mReceivers) {
            final String action = intent.getAction();
            // resolveTypeIfNeeded returns the intent's explicit type, or otherwise asks the
            // content resolver about its data URI. The result feeds filter.match below.
            final String type = intent.resolveTypeIfNeeded(
                    mAppContext.getContentResolver());
            final Uri data = intent.getData();
            final String scheme = intent.getScheme();
            final Set<String> categories = intent.getCategories();

            final boolean debug = (intent.getFlags() & Intent.FLAG_DEBUG_LOG_RESOLUTION) != 0;
            if (debug) {
                new StringBuilder().append("Resolving type ")
                        .append(type).append(" scheme ").append(scheme).append(" of intent ")
                        .append(intent).toString();
            }

            // Only records registered for the intent's exact action are candidates. No entry means
            // nothing is queued and false is returned.
            ArrayList<ReceiverRecord> entries = mActions.get(intent.getAction());
            if (entries != null) {
                if (debug) {
                    new StringBuilder().append("Action list: ").append(entries).toString();
                }

                // Created only on the first match, so a send with no matches allocates nothing and
                // returns false.
                ArrayList<ReceiverRecord> receivers = null;
                for (int i = 0; i < entries.size(); i++) {
                    ReceiverRecord receiver = entries.get(i);
                    if (debug) {
                        new StringBuilder().append("Matching against filter ").append(receiver.filter).toString();
                    }

                    // Already picked for this broadcast through another entry.
                    if (receiver.broadcasting) {
                        continue;
                    }

                    // Non-negative means a match; negative values are the IntentFilter NO_MATCH
                    // codes handled below.
                    int match = receiver.filter.match(action, type, scheme, data,
                            categories, "LocalBroadcastManager");
                    // Example: a filter with action A and category C matches an intent with action
                    // A and no categories, because every category of the intent must appear in the
                    // filter and not the other way round. The same intent with category D gives
                    // NO_MATCH_CATEGORY.
                    if (match >= 0) {
                        if (debug) {
                            new StringBuilder().append("  Filter matched!  match=0x" ).append( Integer.toHexString(match)).toString();
                        }
                        if (receivers == null) {
                            receivers = new ArrayList<ReceiverRecord>();
                        }
                        receivers.add(receiver);
                        // Only matched records are flagged, so only the matched list needs
                        // resetting afterwards.
                        receiver.broadcasting = true;
                    } else {
                        if (debug) {
                            String reason;
                            switch (match) {
                                case IntentFilter.NO_MATCH_ACTION:
                                    reason = "action";
                                    break;
                                case IntentFilter.NO_MATCH_CATEGORY:
                                    reason = "category";
                                    break;
                                case IntentFilter.NO_MATCH_DATA:
                                    reason = "data";
                                    break;
                                case IntentFilter.NO_MATCH_TYPE:
                                    reason = "type";
                                    break;
                                default:
                                    reason = "unknown reason";
                                    break;
                            }
                            new StringBuilder().append("  Filter did not match: ").append(reason).toString();
                        }
                    }
                }

                if (receivers != null) {
                    // Flags are reset before queuing, so the next send can select these records
                    // again.
                    for (int i = 0; i < receivers.size(); i++) {
                        receivers.get(i).broadcasting = false;
                    }
                    // The intent is queued by reference, so any change the caller makes to it
                    // before delivery is seen by the receivers.
                    mPendingBroadcasts.add(new PendingBroadcast(intent, receivers));
                    // One message drains every pending broadcast, so one is posted only if none is
                    // waiting.
                    if (!mHandler.hasMessages(MSG_EXEC_PENDING_BROADCASTS)) {
                        mHandler.sendEmptyMessage(MSG_EXEC_PENDING_BROADCASTS);
                    }
                    // True means at least one receiver was queued, not that it has run yet.
                    return true;
                }
            }
        }
        // Also reached when the action has records but none of them matched.
        return false;
    }

    /**
     * Unregister a previously registered ToggleableReceiver.
     *
     * @param receiver The ToggleableReceiver to unregister.
     * @see #registerReceiver
     */
    public void unregisterReceiver(ToggleableReceiver receiver) {
        // Walks the receiver's own filter list instead of all of mActions, so only the action
        // lists it registered under are scanned.
        synchronized (mReceivers) {
            // Unregistering an unknown receiver does nothing.
            final ArrayList<IntentFilter> filters = mReceivers.remove(receiver);
            if (filters == null) {
                return;
            }
            for (int i = 0; i < filters.size(); i++) {
                IntentFilter filter = filters.get(i);
                for (int j = 0; j < filter.countActions(); j++) {
                    String action = filter.getAction(j);
                    ArrayList<ReceiverRecord> receivers = mActions.get(action);
                    if (receivers != null) {
                        // Removes every record of this receiver under the action, including
                        // records from its other filters that share the action. When a later
                        // filter names the same action, it finds nothing left to remove.
                        for (int k = 0; k < receivers.size(); k++) {
                            // Matches by identity; k-- keeps the index on the element that shifted
                            // into slot k.
                            if (receivers.get(k).receiver == receiver) {
                                receivers.remove(k);
                                k--;
                            }
                        }
                        // Empty lists are dropped so a missing key stays the only no-receiver case
                        // in sendBroadcast.
                        if (receivers.size() <= 0) {
                            mActions.remove(action);
                        }
                    }
                }
            }
        }
    }
}
