/*
 * Loads a history of notification messages through a web service call on a background task and
 * shows them as a scrolling list, with a date header where a new day begins. The first load starts
 * once the activity is created and the list is empty, and pull-to-refresh starts another; each
 * start cancels the task held in mHistoryTask and replaces it. The task fills the shared
 * mNotifications list, which the adapter reads directly, and switches between the list, empty
 * label, error label and progress views. Background failures cancel the task so that onCancelled
 * reports them, offering a certificate dialog with a retry or a general error. Tapping a row opens
 * its full message in a dialog.
 */
package com.evremex.systems.rentcafe.resident.cw.vertus.views;

import android.os.AsyncTask;
import android.os.Bundle;
import android.transition.Slide;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.evremex.systems.rentcafe.resident.cw.vertus.R;
import com.evremex.systems.rentcafe.resident.cw.vertus.classes.NotificationHistory;
import com.evremex.systems.rentcafe.resident.cw.vertus.classes.RentCafeCertificateException;
import com.evremex.systems.rentcafe.resident.cw.vertus.classes.RentCafeResidentException;
import com.evremex.systems.rentcafe.resident.cw.vertus.utils.ColorManager;
import com.evremex.systems.rentcafe.resident.cw.vertus.utils.Common;
import com.evremex.systems.rentcafe.resident.cw.vertus.utils.Formatter;
import com.evremex.systems.rentcafe.resident.cw.vertus.webservices.PushNotificationHistoryGetWs;

import java.util.ArrayList;
import java.util.Calendar;

public class PropertyNotificationsFragment extends Fragment {
    @SuppressWarnings("WeakerAccess")
    public final static String FRAGMENT_NAME = "property_notifications";

    /**
     * Filled by the load task on the main thread and read by the adapter by position. It belongs
     * to the fragment rather than the view, so its items outlive a recreated view. After any
     * change, notifyDataSetChanged must run or the adapter will show stale rows.
     */
    private final ArrayList<NotificationHistory> mNotifications = new ArrayList<>();

    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView mListView;
    private NotificationListAdapter mListAdapter;
    private TextView mEmptyLabel;
    private TextView mErrorLabel;
    private View mProgressView;
    /**
     * The load currently in charge. Older, cancelled tasks compare themselves to this field to
     * decide whether they may still report errors.
     */
    private NotificationHistoryGetTask mHistoryTask;

    public static PropertyNotificationsFragment newInstance() {
        return new PropertyNotificationsFragment();
    }

    public PropertyNotificationsFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // Resolves START to an absolute edge from the layout direction: LEFT in left-to-right
        // layouts and RIGHT in right-to-left ones. The fragment slides out that way over 300 ms
        // when it leaves.
        Slide out = new Slide();
        int gravityFlag = GravityCompat.getAbsoluteGravity(Gravity.START,
                getResources().getConfiguration().getLayoutDirection());
        out.setSlideEdge(gravityFlag);
        out.setDuration(300);
        setExitTransition(out);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_property_notifications, container, false);

        mRefreshLayout = view.findViewById(R.id.refresh_fragment_property_notifications);
        mRefreshLayout.setOnRefreshListener(() -> {
            // The field is reassigned right after the cancel, so by the time the old task's
            // onCancelled runs, it no longer matches mHistoryTask and stays silent.
            if (mHistoryTask != null) {
                mHistoryTask.cancel(true);
            }
            mHistoryTask = new NotificationHistoryGetTask();
            mHistoryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        });

        mListAdapter = new NotificationListAdapter();

        // setup  recycler view
        mListView = view.findViewById(R.id.list_fragment_property_notifications);
        LinearLayoutManager listLayoutManager = new LinearLayoutManager(getActivity());
        listLayoutManager.setSmoothScrollbarEnabled(true);
        listLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mListView.setLayoutManager(listLayoutManager);
        mListView.setVerticalScrollBarEnabled(true);
        mListView.setAdapter(mListAdapter);

        mEmptyLabel = view.findViewById(R.id.lbl_fragment_property_notifications_empty);
        mErrorLabel = view.findViewById(R.id.lbl_fragment_property_notifications_error);
        mProgressView = view.findViewById(R.id.progressbar_fragment_property_notifications);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Common.hideSoftKeyboard(getActivity());
        Common.logAnalyticContentView(getActivity(), this.getClass().getSimpleName(), Common.AnalyticsContentType.Property.name());

        // Loads only when nothing is held yet, so coming back to a retained fragment with items
        // shows them again without a new call. An empty result leaves the list at zero, so every
        // return retries the load.
        if (mNotifications.size() == 0) {
            if (mHistoryTask != null) {
                mHistoryTask.cancel(true);
            }
            mHistoryTask = new NotificationHistoryGetTask();
            mHistoryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Common.checkUserInactivity(getActivity());
        Common.setCustomTitle(getActivity(), getString(R.string.property_notifications));

        Window window = getActivity().getWindow();
        // setStatusBarColor only takes effect when the window draws the system bar backgrounds, so
        // the flag is added first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ColorManager.getInstance().getColor(getActivity(), R.color.background_dark_content));
    }

    @Override
    public void onDestroy() {
        try {
            // Cancelling means the result is not delivered through onPostExecute once the fragment
            // is destroyed. A stopped fragment keeps loading, so the list is there on return.
            if (mHistoryTask != null)
                mHistoryTask.cancel(true);
        } catch (Exception ex) {
            Common.logException(ex);
        }

        super.onDestroy();
    }

    //region Async Tasks
    private class NotificationHistoryGetTask extends AsyncTask<Void, Void, Void> {
        /**
         * One web service object per task. It carries both the fetched notifications and any error
         * code or message from doInBackground through to onPostExecute or onCancelled.
         */
        private final PushNotificationHistoryGetWs mWebService = new PushNotificationHistoryGetWs();

        @Override
        protected void onPreExecute() {
            try {
                // During pull-to-refresh the swipe spinner already shows progress, so the current
                // list stays visible. Only a load without that spinner hides the list and shows
                // the central progress view.
                if (!mRefreshLayout.isRefreshing()) {
                    mListView.setVisibility(View.GONE);
                    mEmptyLabel.setVisibility(View.GONE);
                    mProgressView.setVisibility(View.VISIBLE);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Errors are not returned but written into the web service object, and the task
            // cancels itself. Cancelling makes the framework call onCancelled instead of
            // onPostExecute, so onPostExecute only sees calls that finished without an exception.
            try {
                mWebService.getNotificationHistory(getActivity());
            } catch (RentCafeResidentException rcre) {
                mWebService.setErrorMessage(rcre.getMessage());
                this.cancel(true);
            } catch (RentCafeCertificateException rcce) {
                mWebService.setErrorCode(Common.WebServiceErrorCode.CERTIFICATE_ERROR);
                this.cancel(true);
            } catch (Exception ex) {
                Common.logException(ex);
                this.cancel(true);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                // Returns before touching any view when the view hierarchy is gone, since every
                // view field points into that hierarchy.
                if (getView() == null) {
                    return;
                }

                mRefreshLayout.setRefreshing(false);
                mProgressView.setVisibility(View.GONE);
                mErrorLabel.setVisibility(View.GONE);

                // The previous items are dropped before the result is read, so a successful load
                // replaces the list rather than adding to it.
                mNotifications.clear();

                // A timeout takes priority over an error message and logs the user out. Only when
                // neither is set are the notifications copied in. The copy then chooses between
                // the list and the empty label, for example showing the label for a result of zero
                // items.
                if (mWebService.getErrorCode() == Common.WebServiceErrorCode.TIMEOUT_ERROR) {
                    Common.timeoutLogout(getActivity());
                } else if (mWebService.getErrorMessage().length() > 0) {
                    this.onAsyncTaskFailed(mWebService.getErrorMessage());
                } else {
                    mNotifications.addAll(mWebService.getNotifications());
                    if (mNotifications.size() == 0) {
                        mListView.setVisibility(View.GONE);
                        mEmptyLabel.setVisibility(View.VISIBLE);
                    } else {
                        mListView.setVisibility(View.VISIBLE);
                        mEmptyLabel.setVisibility(View.GONE);
                    }
                }

                if (mListAdapter != null) {
                    mListAdapter.notifyDataSetChanged();
                }
                // Options are rebuilt after each load because the fragment declared an options
                // menu in onCreate.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().invalidateOptionsMenu();
                }
            } catch (Exception ex) {
                Common.logException(ex);
                this.onAsyncTaskFailed(getString(R.string.err_msg_general));
            }
        }

        @Override
        protected void onCancelled() {
            try {
                // Without this check getActivity() could be null once the fragment is detached. A
                // task that a newer load replaced reports nothing, as that load is running.
                if (isAdded() && mHistoryTask == this) {
                    // A certificate failure shows a dialog whose callback starts a fresh task and
                    // stores it as the current one. Every other cancellation, including one that
                    // stored a resident error message, shows the general error string.
                    if (mWebService.getErrorCode() == Common.WebServiceErrorCode.CERTIFICATE_ERROR) {
                        Common.getInvalidCertificateAlertDialog(getActivity(), () -> {
                            mHistoryTask = new NotificationHistoryGetTask();
                            mHistoryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        })
                                .show();
                    } else {
                        this.onAsyncTaskFailed(getString(R.string.err_msg_general));
                    }
                }
            } catch (Exception ex) {
                Common.logException(ex);
            }
        }

        /**
         * Chooses how to show an error by what is on screen. When the list is hidden, as on a
         * first load, the error label takes its place. Otherwise a Snackbar appears over the list.
         */
        private void onAsyncTaskFailed(@NonNull String errorMessage) {
            try {
                if (getView() == null) {
                    return;
                }

                mRefreshLayout.setRefreshing(false);
                mProgressView.setVisibility(View.GONE);
                if (mListView.getVisibility() == View.GONE) {
                    mErrorLabel.setVisibility(View.VISIBLE);
                    mErrorLabel.setText(errorMessage);
                } else {
                    Snackbar.make(getView(), errorMessage, Snackbar.LENGTH_LONG).show();
                }
            } catch (Exception ex) {
                Common.logException(ex);
            }
        }
    }
    //endregion

    //region Inner Classes
    private class NotificationListAdapter extends RecyclerView.Adapter<NotificationListAdapter.NotificationViewHolder> {

        @Override
        public int getItemCount() {
            return mNotifications.size();
        }

        @NonNull
        @Override
        public NotificationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_simple, parent, false);
            return new NotificationViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull NotificationViewHolder holder, int position) {
            NotificationHistory current = mNotifications.get(position);
            NotificationHistory previous;
            // The first row has no previous item, so its header always shows.
            if (position > 0) {
                previous = mNotifications.get(position - 1);
            } else {
                previous = null;
            }

            // The header is hidden only when both items have dates and the two share a day of year
            // and a year. For example, two messages sent on day 45 of the same year put the header
            // only above the first. Day 45 of two different years keeps both headers. A missing
            // date on either item keeps the header visible.
            holder.getHeaderView().setVisibility(current != null && current.getDateSent() != null && previous != null && previous.getDateSent() != null &&
                    previous.getDateSent().get(Calendar.DAY_OF_YEAR) == current.getDateSent().get(Calendar.DAY_OF_YEAR) &&
                    previous.getDateSent().get(Calendar.YEAR) == current.getDateSent().get(Calendar.YEAR) ? View.GONE : View.VISIBLE);
            String dateFormat = Formatter.getLocalizedLongDateFormatPattern(PropertyNotificationsFragment.this.getActivity());
            holder.getHeaderView().setText(current != null ? Formatter.fromCalendarToString(current.getDateSent(), dateFormat) : "");

            holder.getTitleView().setText(current.getMessage());
            if (Common.IS_QA) {
                // The accessibility description carries the row position, so row 3 gets the format
                // string filled with 3.
                holder.getTitleView().setContentDescription(String.format(getString(R.string.acc_id_general_list_cell_detail), position));
            }

            // The row title is capped at five lines, so the tap shows the whole message in a
            // dialog with an empty title.
            holder.getItemView().setOnClickListener(v -> Common.createInformationDialog(getActivity(), "", current.getMessage()));
        }

        /**
         * Reuses a generic list row layout whose detail label is hidden, keeping only a header and
         * a title.
         */
        class NotificationViewHolder extends RecyclerView.ViewHolder {
            private final TextView mHeader;
            private final TextView mTitle;

            private final View mItemView;

            View getItemView() {
                return mItemView;
            }

            TextView getHeaderView() {
                return mHeader;
            }

            TextView getTitleView() {
                return mTitle;
            }

            NotificationViewHolder(final View itemView) {
                super(itemView);

                View detailView = itemView.findViewById(R.id.lbl_list_item_simple_detail);
                detailView.setVisibility(View.GONE);

                this.mItemView = itemView;

                mItemView.setMinimumHeight((int) getResources().getDimension(R.dimen.button_height_extra_large));

                mHeader = itemView.findViewById(R.id.lbl_list_item_simple_header);

                mTitle = itemView.findViewById(R.id.lbl_list_item_simple_title);
                // getDimension already returns pixels, so the size is given in PX units. Without
                // that unit, setTextSize would read the number as sp and scale it a second time.
                mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.txt_size_small));
                mTitle.setMaxLines(5);
                // Converts 10 dp to pixels by display density, truncating any fraction. For
                // example, density 2.625 gives 26.25, which becomes 26 px above and below the
                // title.
                int padding10dp = (int) (10 * getActivity().getResources().getDisplayMetrics().density);
                mTitle.setPadding(0, padding10dp, 0, padding10dp);
            }
        }
    }
    //endregion
}
