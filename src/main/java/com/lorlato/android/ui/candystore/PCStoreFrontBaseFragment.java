package com.lorlato.android.ui.candystore;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorlato.android.ui.R;

/**
 * Base class for member fragments of the store front Activity.
 */
public class PCStoreFrontBaseFragment extends Fragment {
    /**
     * Listener for the parent Activity.
     */
    protected StoreFrontFragmentListener mListener;

    /**
     * Root view of the Fragment.
     */
    protected View rootView;

    /**
     * Resource to be specified if a derived class wants this class to take care of creating a
     * root view for it.
     */
    protected final int NO_LAYOUT_RESOURCE = -9999;

    /**
     * Indicates if the fragment was already initialized or not.
     */
    protected boolean initialized = false;

    /**
     * Indicates if this fragment is still reloading contents.
     */
    protected boolean reloading = false;

    /**
     * Interface for the parent Activity, used to keep track of which member Fragment the parent
     * Activity is interacting with.
     */
    public static interface StoreFrontFragmentListener {
        public void onStoreFrontFragmentReady(PCStoreFrontBaseFragment fragment);
        public void onStoreFrontFragmentShown(PCStoreFrontBaseFragment fragment);
        public void onStoreFrontFragmentRemoved(PCStoreFrontBaseFragment fragment);
        public void onStoreFrontFragmentContentsLoaded(PCStoreFrontBaseFragment fragment, boolean noError);
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isReloading() {
        return reloading;
    }

    protected void setReloading(boolean reloading) {
        this.reloading = reloading;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout id is read before setupComponents runs, so subclasses choose their layout by
        // overriding getLayoutResourceID; NO_LAYOUT_RESOURCE gets a placeholder TextView instead.
        int layoutResId = getLayoutResourceID();
        if (layoutResId != NO_LAYOUT_RESOURCE) {
            // attachToRoot is false because the Fragment framework adds the returned view to the
            // container itself.
            rootView = inflater.inflate(layoutResId, container, false);
        } else {
            TextView noLayoutText = new TextView(getActivity());
            noLayoutText.setText(R.string.pc_blank_fragment);
            rootView = noLayoutText;
        }
        // rootView must be assigned first, since overrides look up their views with
        // rootView.findViewById.
        setupComponents();
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host Activity must implement StoreFrontFragmentListener. The ready callback fires
        // here, before onCreateView, so no views exist yet when the Activity is told.
        try {
            mListener = (StoreFrontFragmentListener) activity;
            // We call the callback in the parent activity:
            mListener.onStoreFrontFragmentReady(this);
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // mListener is cleared after notifying, so a load that finishes after detach is not
        // reported; see dispatchContentsLoaded.
        mListener.onStoreFrontFragmentRemoved(this);
        mListener = null;
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // mListener is null before onAttach and after onDetach; the shown event is not sent then.
        if (visible && mListener != null) {
            mListener.onStoreFrontFragmentShown(this);
        }
    }

    /**
     * The base class has no content, so it reports a failed load (noError false) straight away and
     * clears reloading again.
     */
    public void reload(boolean forceReload) {
        // This is the base class so we won't actually reload any content.
        setReloading(true);
        dispatchContentsLoaded(false);
    }

    protected int getLayoutResourceID() {
        return NO_LAYOUT_RESOURCE;
    }

    /**
     * Derived classes override this to set up their components like UI's.
     */
    protected void setupComponents() {
        // We are now initialized and ready for content rendering.
        initialized = true;
    }

    protected void dispatchContentsLoaded(boolean noError) {
        // reloading is cleared before the listener runs, so the listener may start another reload
        // from inside the callback.
        setReloading(false);
        // mListener is null after onDetach; results that arrive then are dropped.
        if (mListener != null) {
            mListener.onStoreFrontFragmentContentsLoaded(this, noError);
        }
    }
}
