/*
 * Shows one pickup store as a card with its name, address, schedules and availability, plus left
 * and right arrows for moving between stores. newInstance packs the Pickup and arrow flags into
 * the arguments, onCreate builds a MapPickupStoreDrawer from them, and onCreateView fills the
 * layout and wires the clicks. The host Context must implement the pager listener and may also
 * implement the opener listener. Card and arrow clicks reach the host only when the drawer marks
 * the view actionable; otherwise the target gets a white background and no click listener.
 * Listeners are read while the view is built, which follows onAttach in the fragment lifecycle.
 */
package com.pellenia.pellenia.fragments.checkout.delivery;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pellenia.pellenia.R;
import com.pellenia.pellenia.models.checkout.network.Pickup;
import com.pellenia.pellenia.utils.Logger;
import com.pellenia.pellenia.utils.StringUtils;
import com.pellenia.pellenia.views.checkout.MapPickupStoreDrawable;
import com.pellenia.pellenia.views.checkout.MapPickupStoreDrawer;

public class MapPickupStoreFragment extends Fragment {

	private static final String LOG_TAG = "MapPickupStoreFragment";

	// Arguments
	private static final String ARG_PICKUP = "ARG_PICKUP";
	private static final String ARG_SHOW_LEFT_ARROW = "ARG_SHOW_LEFT_ARROW";
	private static final String ARG_SHOW_RIGHT_ARROW = "ARG_SHOW_RIGHT_ARROW";

	@Nullable
	private MapPickupStoreDrawable mDrawer;


	@Nullable
	private MapPickupStoreOpenerFragmentListener mOpenerListener;
	@Nullable
	private MapPickupStorePagerFragmentListener mPagerListener;

	public interface MapPickupStoreOpenerFragmentListener {
		void onOpenPickupRequested();
	}

	public interface MapPickupStorePagerFragmentListener {
		void onShowPreviousPickupRequested();

		void onShowNextPickupRequested();
	}

	public MapPickupStoreFragment() {
		// Required empty public constructor
	}

	//  FACTORY METHOD

	public static MapPickupStoreFragment newInstance(Pickup pickupStore, boolean showLeftArrow, boolean showRightArrow) {
		// Storing the data in arguments lets the framework rebuild the fragment through the empty
		// constructor with the same Pickup and arrow flags.
		MapPickupStoreFragment fragment = new MapPickupStoreFragment();
		Bundle args = new Bundle();
		args.putParcelable(ARG_PICKUP, pickupStore);
		args.putBoolean(ARG_SHOW_LEFT_ARROW, showLeftArrow);
		args.putBoolean(ARG_SHOW_RIGHT_ARROW, showRightArrow);
		fragment.setArguments(args);
		return fragment;
	}

	// EVENTS

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments or a Pickup, mDrawer stays null, so the card keeps the layout's
		// default texts and all click targets turn white.
		if (getArguments() != null) {
			final Pickup pickup = getArguments().getParcelable(ARG_PICKUP);
			if (pickup != null) {
				// A missing flag reads as false, hiding that arrow.
				final boolean showLeftArrow = getArguments().getBoolean(ARG_SHOW_LEFT_ARROW, false);
				final boolean showRightArrow = getArguments().getBoolean(ARG_SHOW_RIGHT_ARROW, false);
				mDrawer = new MapPickupStoreDrawer(getContext(), pickup, showLeftArrow, showRightArrow);
			} else {
				Logger.e(LOG_TAG, toString() + " must be crated with Pickup argument");
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		final View root = inflater.inflate(R.layout.fragment_map_pickup_store, container, false);
		// The texts are filled before the listeners are wired; both steps read mDrawer and the
		// listeners captured in onAttach.
		showModelInView(root);
		createListeners(root);
		return root;
	}

	private void createListeners(@NonNull View root) {
		createOpenPickupListener(root);
		createArrowListeners(root);
	}

	private void createArrowListeners(@NonNull View root) {
		createArrowListener(root, R.id.ivArrowLeft, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPagerListener != null) {
					mPagerListener.onShowPreviousPickupRequested();
				}
			}
		});
		createArrowListener(root, R.id.ivArrowRight, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPagerListener != null) {
					mPagerListener.onShowNextPickupRequested();
				}
			}
		});
	}

	/**
	 * An arrow is clickable only when a pager listener exists and the drawer is present and
	 * actionable. Otherwise it gets a white background, while its visibility is set separately in
	 * showModelInView.
	 */
	private void createArrowListener(@NonNull View root, @IdRes int resource, @NonNull View.OnClickListener listener) {
		final View arrow = root.findViewById(resource);
		if (mPagerListener != null && mDrawer != null && mDrawer.shouldPickupViewBeActionable()) {
			arrow.setOnClickListener(listener);
		} else {
			arrow.setBackgroundResource(android.R.color.white);
		}
	}

	/**
	 * The whole rlActionable area opens the pickup, but only when the optional opener listener was
	 * found in onAttach.
	 */
	private void createOpenPickupListener(View root) {
		final View actionableView = root.findViewById(R.id.rlActionable);
		if (mOpenerListener != null && mDrawer != null && mDrawer.shouldPickupViewBeActionable()) {
			actionableView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOpenerListener != null) {
						mOpenerListener.onOpenPickupRequested();
					}
				}
			});
		} else {
			actionableView.setBackgroundResource(android.R.color.white);
		}

	}

	/**
	 * INVISIBLE, not GONE, keeps the hidden arrow's space, so the store texts keep their position
	 * between the first, middle and last cards.
	 */
	private void showModelInView(View root) {
		final TextView nameView = (TextView) root.findViewById(R.id.tvStoreName);
		final TextView addressView = (TextView) root.findViewById(R.id.tvStoreAddress);
		final TextView schedulesView = (TextView) root.findViewById(R.id.tvPickupSchedules);
		final TextView availabilityView = (TextView) root.findViewById(R.id.tvPickupAvailability);
		final View leftArrow = root.findViewById(R.id.ivArrowLeft);
		final View rightArrow = root.findViewById(R.id.ivArrowRight);
		if (mDrawer != null) {
			setTextOrRemoveView(nameView, mDrawer.getStoreName());
			setTextOrRemoveView(addressView, mDrawer.getStoreAddress());
			setTextOrRemoveView(schedulesView, mDrawer.getPickupSchedules());
			setTextOrRemoveView(availabilityView, mDrawer.getPickupAvailability());
			leftArrow.setVisibility(mDrawer.shouldShowLeftArrow() ? View.VISIBLE : View.INVISIBLE);
			rightArrow.setVisibility(mDrawer.shouldShowRightArrow() ? View.VISIBLE : View.INVISIBLE);
			availabilityView.setTextColor(mDrawer.getPickupAvailabilityColor());
		}
	}

	/**
	 * Empty text hides the view; non-empty text keeps the layout's visibility, which holds on a
	 * freshly inflated view.
	 */
	private void setTextOrRemoveView(@Nullable TextView view, @Nullable String text) {
		if (view != null) {
			if (StringUtils.isNotEmpty(text)) {
				view.setText(text);
			} else {
				view.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The opener is optional and checked with instanceof, while the pager listener is required
		// and a host without it fails here.
		if(context instanceof MapPickupStoreOpenerFragmentListener){
			mOpenerListener = (MapPickupStoreOpenerFragmentListener) context;
		}
		try {
			mPagerListener = (MapPickupStorePagerFragmentListener) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString()
					+ " must implement " + MapPickupStorePagerFragmentListener.class.toString());
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mOpenerListener = null;
	}
}
