package com.evremex.systems.rentcafe.resident.cw.vertus.views;

import android.app.Dialog;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.snackbar.Snackbar;
import com.evremex.systems.rentcafe.resident.cw.vertus.R;
import com.evremex.systems.rentcafe.resident.cw.vertus.classes.RentCafeCertificateException;
import com.evremex.systems.rentcafe.resident.cw.vertus.classes.RentCafeResidentException;
import com.evremex.systems.rentcafe.resident.cw.vertus.classes.Request;
import com.evremex.systems.rentcafe.resident.cw.vertus.controls.FormControl;
import com.evremex.systems.rentcafe.resident.cw.vertus.controls.FormEditText;
import com.evremex.systems.rentcafe.resident.cw.vertus.utils.ColorManager;
import com.evremex.systems.rentcafe.resident.cw.vertus.utils.Common;
import com.evremex.systems.rentcafe.resident.cw.vertus.utils.Common.RequestType;
import com.evremex.systems.rentcafe.resident.cw.vertus.utils.FormValidator;
import com.evremex.systems.rentcafe.resident.cw.vertus.webservices.RequestRecommendationsGetWs;

public class RequestNewStep1Fragment extends Fragment implements CommonActivity.WebserviceActor {

    public static final String BUNDLE_KEY_REQUEST_TYPE = "argument_fragment_type";
    private static final String BUNDLE_KEY_EDITED_REQUEST = "bundle_key_edited_request";
    static final String FRAGMENT_NAME = "fragment_name_request_new_step_1";
    private RequestType mRequestType = RequestType.Maintenance;
    private FormEditText mBriefDescriptionEditText;
    private Request mEditedRequest;
    private TextWatcher mBriefDescriptionWatcher;
    private FormValidator mFormValidator = null;
    private Button mContinueButton;
    private GetRecommendationsTask mRecommendationsGetTask;


    /**
     * Factory method to create a new Fragment.
     *
     * @param type A RequestType for the type of maintenance request.
     * @return An instance of this new fragment.
     */
    public static RequestNewStep1Fragment newInstance(RequestType type) {
        RequestNewStep1Fragment fragment = new RequestNewStep1Fragment();
        Bundle arguments = new Bundle();
        // The enum is stored by name so the type survives fragment recreation through the
        // arguments.
        arguments.putString(BUNDLE_KEY_REQUEST_TYPE, type.name());
        fragment.setArguments(arguments);
        return fragment;
    }


    /*
     **	This is called when the Fragment is first being created
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Load our Bundle arguments
        if (getArguments() != null && getArguments().containsKey(BUNDLE_KEY_REQUEST_TYPE)) {
            // valueOf throws if the string is not a RequestType constant. newInstance always
            // stores type.name(), so its arguments round-trip. Without the key, the default
            // Maintenance is kept.
            mRequestType = RequestType.valueOf(getArguments().getString(BUNDLE_KEY_REQUEST_TYPE));
        }

        // If we have been started with a previously saved state, then restore it
        if (savedInstanceState != null) {
            if (savedInstanceState.getSerializable(BUNDLE_KEY_EDITED_REQUEST) != null) {
                try {
                    mEditedRequest = (Request) savedInstanceState.getSerializable(BUNDLE_KEY_EDITED_REQUEST);
                    // The restored request wins over a new one. A failed cast is logged, and a
                    // fresh Request is then created below.
                    savedInstanceState.remove(BUNDLE_KEY_EDITED_REQUEST);
                } catch (Exception e) {
                    Common.logException(e);
                }
            }
        }

        // Create our temp copy of the request that we operate on
        if (mEditedRequest == null) {
            // mEditedRequest is never null after onCreate. The view setup, the watcher and the
            // task all read it without checks.
            mEditedRequest = new Request();
        }
    }  // End of onCreate function


    /*
     **	This is called when we are supposed to return what is visible.
     **	It's where we inflate our view which is used in onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final ScrollView layout = (ScrollView) inflater.inflate(R.layout.fragment_request_new_step1, container, false);
        mFormValidator = new FormValidator(getContext());

        // Set up the header title
        TextView title = layout.findViewById(R.id.lbl_fragment_request_new_step1_title);
        title.setTextColor(ColorManager.getInstance().getColor(getContext(), R.color.secondary));
        title.setText(getString(R.string.wo_new));

        // Set up the subheader message
        TextView msg = layout.findViewById(R.id.lbl_fragment_request_new_step1_subheader);
        msg.setText(getString(R.string.wo_new_message));

        // Brief Description Edit Text
        mBriefDescriptionEditText = layout.findViewById(R.id.txt_fragment_request_new_step1_description);
        mBriefDescriptionEditText.getEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);
        mBriefDescriptionEditText.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        mBriefDescriptionEditText.getEditText().setHorizontallyScrolling(false);
        mBriefDescriptionEditText.getEditText().setMinLines(1);
        mBriefDescriptionEditText.getEditText().setMaxLines(20);
        mBriefDescriptionEditText.getEditText().setVerticalScrollBarEnabled(true);
        mBriefDescriptionEditText.getEditText().setEnabled(true);
        mBriefDescriptionEditText.setValidationMode(FormControl.VALIDATE_ON_SUBMIT);
        mBriefDescriptionEditText.setValue(mEditedRequest.getFullDescription());
        mBriefDescriptionEditText.setEnabled(true);
        mBriefDescriptionEditText.setFocusable(true);
        mBriefDescriptionEditText.setFocusableInTouchMode(true);
        mBriefDescriptionEditText.setVisibility(View.VISIBLE);
        mBriefDescriptionEditText.addValidationRule(control -> {
            // The error list is rebuilt on every validation, so repeated presses never pile up
            // duplicate messages. An empty or null value yields exactly one message and fails the
            // rule.
            mBriefDescriptionEditText.getValidationErrors().clear();
            if ((mBriefDescriptionEditText.getValue() == null) || (mBriefDescriptionEditText.getValue().length() == 0)) {
                mBriefDescriptionEditText.getValidationErrors().add(getString(R.string.wo_description_required));
            }
            return ((control.getValue() != null) && (control.getValue().length() > 0));
        });
        mFormValidator.addControl(mBriefDescriptionEditText);

        // Create our TextChangedWatchers for this view
        mBriefDescriptionWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable editable) {
                // Angle brackets are stripped from every edit before the text is stored. Typing
                // "a<b>c" stores "abc", while the field still shows what was typed until updateUI
                // rewrites it on the next resume.
                mEditedRequest.setFullDescription(editable.toString().replaceAll("<", "").replaceAll(">", ""));
            }
        };

        // Submit Button
        mContinueButton = layout.findViewById(R.id.btn_fragment_request_new_step1_next);
        mContinueButton.setOnClickListener(view -> {
            if (mFormValidator.validate()) {
                // Ask Virtuoso for recommendations
                if (mRecommendationsGetTask != null) {
                    // Any earlier task is cancelled so that only the latest press can navigate
                    // onward.
                    mRecommendationsGetTask.cancel(true);
                }
                mRecommendationsGetTask = new GetRecommendationsTask();
                // THREAD_POOL_EXECUTOR runs the task in parallel instead of queuing it behind
                // other tasks on the default serial executor.
                mRecommendationsGetTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                // Validation failed, so announce a single error message
                if (!mBriefDescriptionEditText.validate()) {
                    Common.announceAccessibility(getActivity(), mBriefDescriptionEditText.getAccessibilityLabel());
                    // Scroll the first field into view
                    layout.post(() -> layout.scrollTo(0, mBriefDescriptionEditText.getTop()));
                }
                // Reset validation mode
                mFormValidator.setValidationModeAllExcept(7, 0);
            }
        });
        // mutate() makes the tint apply only to this button's drawable, not to other views sharing
        // the same drawable state.
        mContinueButton.getBackground().mutate().setColorFilter(ColorManager.getInstance().getColor(getContext(), R.color.secondary), PorterDuff.Mode.SRC_IN);
        mContinueButton.setVisibility(View.VISIBLE);
        mContinueButton.setEnabled(true);

        // Accessibility Related Tags
        if (Common.IS_QA) {
            title.setContentDescription(getString(R.string.acc_id_general_header_title));
            msg.setContentDescription(getString(R.string.acc_id_general_header_detail));
            mBriefDescriptionEditText.setContentDescription(getString(R.string.acc_id_wo_description));
            mContinueButton.setContentDescription(getString(R.string.acc_id_submit));
        }
        return layout;
    }  // End of onCreateView function


    /*
     **	Listener for when our Activity has been created
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Log the view of this Fragment
        Common.logAnalyticContentView(getActivity(), this.getClass().getSimpleName(), Common.AnalyticsContentType.WorkOrder.name());

        // Interact with the Activity
        if (getActivity() instanceof CommonActivity) {
            CommonActivity activity = (CommonActivity) getActivity();
            // The view pager stays visible only for maintenance requests.
            activity.setViewPagerVisibility((mRequestType == RequestType.Maintenance) ? View.VISIBLE : View.GONE);
            activity.findViewById(R.id.tabs_activity_common_header).setVisibility(View.GONE);
            // Registering lets the activity reach onCancelWebData and refreshWebData on this
            // fragment.
            activity.addWebserviceActor(this);
            activity.getBottomMenuBar().setVisibility(View.GONE);
        }
    }  // End of onActivityCreated function


    /*
     **	Listener for when our Fragment is displayed and in the foreground
     */
    @Override
    public void onResume() {
        super.onResume();

        // Check if the user has been inactive
        Common.checkUserInactivity(getActivity());

        // Set up the UI and other similar tasks
        Common.setCustomTitle(getActivity(), (mRequestType == RequestType.LeasingOffice)
                ? getString(R.string.wo_office_request).toUpperCase()
                : getString(R.string.menu_wo_new).toUpperCase());
        updateUI();

        // Add in the listeners for EditText controls
        mBriefDescriptionEditText.getEditText().addTextChangedListener(mBriefDescriptionWatcher);

        // Change the ActionBar colors
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(ColorManager.getInstance().getColor(getActivity(), R.color.background_dark_content)));
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_action_close_light);
        }

        if ((getActivity() instanceof CommonActivity) && (getView() != null)) {
            CommonActivity commonActivity = (CommonActivity) getActivity();
            // While this step is shown, leaving it by back asks for confirmation.
            commonActivity.setNeedsBackConfirm(true);
            commonActivity.getBottomMenuBar().setVisibility(View.GONE);
            commonActivity.getBottomMenuBar().getActionButton().setVisibility(View.GONE);
            commonActivity.getBottomMenuBar().hideActionButton();

            // Adds a11y order to the top of the bottom menu bar buttons for accessibility
            try {
                final View bottomMenuBar = commonActivity.findViewById(R.id.container_activity_common_bottom_menu_bar);
                final View button = getView().findViewById(R.id.btn_fragment_request_new_step1_next);
                bottomMenuBar.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                    @Override
                    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                        super.onInitializeAccessibilityNodeInfo(host, info);
                        // setTraversalAfter exists from API 22 (LOLLIPOP_MR1). Older devices keep
                        // the default reading order.
                        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)) {
                            info.setTraversalAfter(button);
                        }
                    }
                });
            } catch (Exception ex) {
                // A failure here only loses the accessibility reading order, so it is printed and
                // ignored.
                ex.printStackTrace();
            }
        }
    }  // End of onResume function


    /*
     **	Listener for when our Fragment is being taken out of the foreground
     */
    @Override
    public void onPause() {
        // Remove EditText watchers from this view
        this.mBriefDescriptionEditText.getEditText().removeTextChangedListener(mBriefDescriptionWatcher);
        super.onPause();
    }  // End of onPause function


    /*
     **  Listener for when our Fragment is no longer visible; cancel any running request
     */
    @Override
    public void onStop() {
        try {
            if (mRecommendationsGetTask != null) {
                // Cancelling makes the task finish in onCancelled rather than onPostExecute, so no
                // fragment transaction is attempted after this fragment has stopped.
                mRecommendationsGetTask.cancel(true);
            }
        } catch (Exception ex) {
            Common.logException(ex);
        }
        super.onStop();
    }  // End of onStop function


    /*
     **	We save our instance state.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        if (getActivity() != null) {
            // State is written only while attached to an activity.
            savedInstanceState.putSerializable(BUNDLE_KEY_EDITED_REQUEST, mEditedRequest);
        }
        super.onSaveInstanceState(savedInstanceState);
    }  // End of onSaveInstanceState function


    /*
     **	We prepare all the necessary UI elements to have the appearance of this one being drawn
     */
    @SuppressWarnings("ConstantConditions")
    private void updateUI() {
        try {
            // This runs on every resume and overwrites the field with the stored request, so the
            // visible text becomes the bracket-stripped form.
            mBriefDescriptionEditText.setValue(mEditedRequest.getFullDescription());
        } catch (Exception e) {
            Common.logException(e);
        }
    }  // End of updateUI function


    /*
     **  Show loading screen Dialog
     */
    public Dialog showLoadingDialog() {
        if (getActivity() instanceof CommonActivity) {
            return ((CommonActivity) getActivity()).showProgressDialog(true);
        }
        // This returns null when the host is not a CommonActivity. mProgressDialog can then be
        // null, which onCancelled checks.
        return null;
    }


    /*
     **	Cancel the web operations and go back
     */
    @Override
    public void onCancelWebData() {
        if ((getActivity() instanceof CommonActivity) && (getView() != null)) {
            // The dialog is hidden before navigating back so it does not outlive this screen.
            Common.hideProgressDialog(getActivity());
            getActivity().onBackPressed();
        }
    }  // End of onCancelWebData function


    @Override
    public void refreshWebData() {
    }


    /*
     **  Private class used to retrieve work order recommendations for the entered description
     */
    private class GetRecommendationsTask extends AsyncTask<Void,Void,Void> {

        private final RequestRecommendationsGetWs mWebService = new RequestRecommendationsGetWs();
        private final Dialog mProgressDialog;

        GetRecommendationsTask() {
            super();
            // The dialog is obtained at construction, which happens on the UI thread, either from
            // the continue button or from the certificate retry.
            this.mProgressDialog = showLoadingDialog();
        }

        @Override
        protected void onPreExecute() {
            try {
                // Disable the Send button
                mContinueButton.setEnabled(false);
                // Show loading dialog
                showLoadingDialog();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... args) {
            try {
                mWebService.getRecommendations(getActivity(), mEditedRequest.getFullDescription());
            } catch (RentCafeResidentException rceEx) {
                mWebService.setErrorMessage(rceEx.getMessage());
                // Calling cancel(true) from inside doInBackground sends the task to onCancelled
                // instead of onPostExecute. The error message or code is set first so onCancelled
                // can read it.
                cancel(true);
            } catch (RentCafeCertificateException ccEx) {
                // CERTIFICATE_ERROR is the code onCancelled checks to offer a retry through the
                // certificate dialog.
                mWebService.setErrorCode(Common.WebServiceErrorCode.CERTIFICATE_ERROR);
                cancel(true);
            } catch (Exception ex) {
                Common.logException(ex);
                cancel(true);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void arg) {
            try {
                // Enable the button
                mContinueButton.setEnabled(true);
                Common.hideProgressDialog(getActivity());

                // A timeout is checked before any result is used and logs the user out.
                if (mWebService.getErrorCode() == Common.WebServiceErrorCode.TIMEOUT_ERROR) {
                    Common.timeoutLogout(getActivity());
                } else if ((mWebService.getErrorMessage().length() == 0) && (mWebService.getRecommendations() != null) && (mWebService.getRecommendations().length() > 0)) {
                    // Assign the added recommendations (MRI and Virtuoso) to the submit request
                    mEditedRequest.setUsingVirtuoso(true);
                    // This branch is reached only when no error message was set and the service
                    // returned a non-empty recommendations value.
                    mEditedRequest.setRecommendations(mWebService.getRecommendations());
                    mEditedRequest.setSuggestedPriority(mWebService.getSuggestedPriority());
                    mEditedRequest.setSuggestedCategory(mWebService.getSuggestedCategory());

                    // Move to the recommendations screen
                    RequestNewStep2Fragment step2Fragment = RequestNewStep2Fragment.newInstance(mEditedRequest, mRequestType);
                    // The top back-stack entry is popped and this fragment removed in the same
                    // step as the replace. Back from the next step then does not land on this step
                    // as a stacked entry.
                    getActivity().getSupportFragmentManager().popBackStack();
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.remove(RequestNewStep1Fragment.this);
                    fragmentTransaction.replace(R.id.container_activity_common_content, step2Fragment);
                    fragmentTransaction.addToBackStack("fragment_name_request_new_step_2");
                    fragmentTransaction.commit();
                } else if (isCancelled() || isDetached()) {
                    // If there is an error, then we just handle what has been done so far
                } else { // Otherwise, move directly to the final review step of the request process
                    // Clear any recommendations on the submit request
                    mEditedRequest.setUsingVirtuoso(false);
                    // Recommendations are reset to empty strings so a result from an earlier
                    // attempt does not carry into the review step.
                    mEditedRequest.setRecommendations("");
                    mEditedRequest.setSuggestedPriority("");
                    mEditedRequest.setSuggestedCategory("");

                    // Move to the final review screen
                    RequestNewStep3Fragment step3Fragment = RequestNewStep3Fragment.newInstance(mEditedRequest, mRequestType);
                    getActivity().getSupportFragmentManager().popBackStack();
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.remove(RequestNewStep1Fragment.this);
                    fragmentTransaction.replace(R.id.container_activity_common_content, step3Fragment);
                    fragmentTransaction.addToBackStack("fragment_name_request_new_step_3");
                    fragmentTransaction.commit();
                }
            } catch (Exception ex) {
                // Any exception while handling the result falls back to the review step with
                // recommendations cleared, so the user can still continue.
                Common.logException(ex);

                // Clear any recommendations on the submit request
                mEditedRequest.setUsingVirtuoso(false);
                mEditedRequest.setRecommendations("");
                mEditedRequest.setSuggestedPriority("");
                mEditedRequest.setSuggestedCategory("");

                // Move to the final review screen
                RequestNewStep3Fragment step3Fragment = RequestNewStep3Fragment.newInstance(mEditedRequest, mRequestType);
                getActivity().getSupportFragmentManager().popBackStack();
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.remove(RequestNewStep1Fragment.this);
                fragmentTransaction.replace(R.id.container_activity_common_content, step3Fragment);
                fragmentTransaction.addToBackStack("fragment_name_request_new_step_3");
                fragmentTransaction.commit();
            }
        }

        @Override
        protected void onCancelled() {
            try {
                // onCancelled can run after the fragment has left the screen, for example after
                // the cancel in onStop. Views are touched only while a view exists and the
                // fragment is added.
                if ((getView() != null) && (isAdded())) {
                    // Enable the button
                    mContinueButton.setEnabled(true);
                    if ((mProgressDialog != null) && (mProgressDialog.isShowing())) {
                        mProgressDialog.dismiss();
                    }
                    if (mWebService.getErrorCode() == Common.WebServiceErrorCode.CERTIFICATE_ERROR) {
                        Common.getInvalidCertificateAlertDialog(getActivity(), () -> {
                            // An AsyncTask instance can be executed only once, so a retry always
                            // builds a new task.
                            mRecommendationsGetTask = new GetRecommendationsTask();
                            mRecommendationsGetTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }).show();
                    } else {
                        // Display a Snackbar with a general error message
                        Snackbar.make(getView(), getString(R.string.err_msg_general), Snackbar.LENGTH_LONG).show();
                    }
                }
            } catch (Exception ex) {
                Common.logException(ex);
            }
        }
    }  // End of GetRecommendationsTask

}
