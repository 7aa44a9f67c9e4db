/*
 * Runs the delivery step of checkout: a city autocomplete field plus pickup and shipping option
 * buttons, whose texts and visibility come from a DeliveryDetailDrawable fed with the host's
 * Fulfillment and Delivery. The hosting Context must implement
 * DeliveryDetailFragmentInteractionListener. Typed text goes out through onSearchLocation, the
 * host answers by calling citiesRetrieved, and a picked city returns through onCitySelected. The
 * host then redraws the step with showFulfilmentLoadingView, showFulfilmentErrorView or
 * updateFormInputs, which first copies the listener's current data into the drawer. Views exist
 * only after onCreateView, so code that touches them checks mViewHolder for null or gets the
 * holder from a caller that did.
 */
package com.pellenia.pellenia.fragments.checkout.delivery;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellenia.pellenia.R;
import com.pellenia.pellenia.adapters.checkout.AutocompleteInputDialogAdapter;
import com.pellenia.pellenia.external.validator.FormValidator;
import com.pellenia.pellenia.external.validator.Validate;
import com.pellenia.pellenia.fragments.checkout.CheckoutFormFragmentable;
import com.pellenia.pellenia.fragments.checkout.CheckoutFormSavable;
import com.pellenia.pellenia.models.City;
import com.pellenia.pellenia.models.checkout.form.Delivery;
import com.pellenia.pellenia.models.checkout.network.Fulfillment;
import com.pellenia.pellenia.utils.CollectionUtils;
import com.pellenia.pellenia.utils.Logger;
import com.pellenia.pellenia.utils.StringUtils;
import com.pellenia.pellenia.views.ClearableAutoCompleteTextView;
import com.pellenia.pellenia.views.checkout.CityAutocompleteDrawer;
import com.pellenia.pellenia.views.checkout.DeliveryDetailDrawable;
import com.pellenia.pellenia.views.checkout.DeliveryDetailDrawer;

import java.util.ArrayList;
import java.util.List;

public class FormFragment extends Fragment implements CheckoutFormFragmentable, CheckoutFormSavable {

	private static final String LOG_TAG = "DeliveryFormFragment";

	/**
	 * Null until onCreateView builds it; each view lookup happens once, in its constructor.
	 */
	@Nullable
	private ViewHolder mViewHolder;

	/**
	 * Built in onCreateView and kept between redraws, so its unselected-location error flag
	 * persists. updateDrawer refreshes its fulfillment and delivery from the listener.
	 */
	@Nullable
	private DeliveryDetailDrawable mDrawer;

	/**
	 * The host Context, set in onAttach and cleared in onDetach; callbacks check it, so events
	 * arriving after detach are dropped.
	 */
	@Nullable
	private DeliveryDetailFragmentInteractionListener mListener;

	/**
	 * Created with a null element list; citiesRetrieved replaces the list with each new search
	 * result.
	 */
	private AutocompleteInputDialogAdapter<CityAutocompleteDrawer> mAutocompleteLocationAdapter;

	/**
	 * Contract the host activity must fulfil; onAttach rejects any Context that does not implement
	 * it.
	 */
	public interface DeliveryDetailFragmentInteractionListener {
		@Nullable
		Delivery getDelivery();

		@Nullable
		Fulfillment getFulfillment();

		void onSearchLocation(@Nullable String searchLocation);

		void onCitySelected(@NonNull City selectedCity);

		void showPickupOptionRequested();

		void showShippingOptionRequested();

		boolean shouldShowDeliveryTypeError();
	}

	/**
	 * The title, address, phone and schedule views are searched inside rlPickup or rlShipping, so
	 * those IDs must sit within those layouts. If either button layout is missing, the chained
	 * findViewById calls throw NullPointerException.
	 */
	private class ViewHolder {

		private final View noOptionsMessageView;
		private final ClearableAutoCompleteTextView autocompleteLocation;

		private final RelativeLayout pickupButton;
		private final RelativeLayout shippingButton;
		private final TextView pickupTextView;
		private final TextView shippingTextView;

		private final View fulfillmentView;
		private final View fulfillmentLoadingView;
		private final View autocompleteLocationError;
		private final View deliveryTypeError;


		private final ProgressBar pbLocation;
		private final View pickupSelectedView;
		private final View shippingSelectedView;
		private final TextView pickupName;
		private final TextView pickupAddress;
		private final TextView pickupSchedule;
		private final TextView pickupDeferred;
		private final View pickupAction;
		private final View shippingAction;
		private final TextView shippingAddress;
		private final TextView shippingPhone;
		private final TextView shippingSchedule;

		public ViewHolder(View root) {
			this.noOptionsMessageView = root.findViewById(R.id.tvNoOptions);
			this.autocompleteLocation = (ClearableAutoCompleteTextView) root.findViewById(R.id.actvLocation);
			this.pickupButton = (RelativeLayout) root.findViewById(R.id.rlPickup);
			this.shippingButton = (RelativeLayout) root.findViewById(R.id.rlShipping);
			this.pickupTextView = (TextView) this.pickupButton.findViewById(R.id.tvPickupTitle);
			this.shippingTextView = (TextView) this.shippingButton.findViewById(R.id.tvShippingTitle);
			this.fulfillmentView = root.findViewById(R.id.llFulfillmentContainer);
			this.fulfillmentLoadingView = root.findViewById(R.id.llFulfillmentLoading);
			this.autocompleteLocationError = root.findViewById(R.id.tvLocationError);
			this.deliveryTypeError = root.findViewById(R.id.tvDeliveryTypeError);
			this.pbLocation = (ProgressBar) root.findViewById(R.id.pbLocation);
			this.pickupSelectedView = root.findViewById(R.id.llPickupSelectedContainer);
			this.shippingSelectedView = root.findViewById(R.id.llShippingSelectedContainer);
			this.pickupName = (TextView) root.findViewById(R.id.tvPickupStoreName);
			this.pickupAddress = (TextView) root.findViewById(R.id.tvPickupStoreAddress);
			this.pickupSchedule = (TextView) root.findViewById(R.id.tvPickupStoreSchedule);
			this.pickupDeferred = (TextView) root.findViewById(R.id.tvPickupStoreDeferred);
			this.pickupAction = root.findViewById(R.id.tvPickupAction);
			this.shippingAction = root.findViewById(R.id.tvShippingAction);
			this.shippingAddress = (TextView) this.shippingButton.findViewById(R.id.tvShippingAddress);
			this.shippingPhone = (TextView) this.shippingButton.findViewById(R.id.tvShippingPhone);
			this.shippingSchedule = (TextView) this.shippingButton.findViewById(R.id.tvShippingSchedule);
		}
	}

	// EVENTS

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The holder must exist before generateListeners and generateAdapters, because both skip
		// all wiring when mViewHolder is null.
		final View root = inflater.inflate(R.layout.fragment_checkout_delivery_detail, container, false);
		mViewHolder = new ViewHolder(root);
		mDrawer = new DeliveryDetailDrawer(getContext());
		generateListeners();
		generateAdapters();
		return root;
	}

	private void generateAdapters() {
		// Rows are labelled by the wrapper's toString, so changing CityAutocompleteDrawer.toString
		// changes what the user sees in the list.
		mAutocompleteLocationAdapter = new AutocompleteInputDialogAdapter<CityAutocompleteDrawer>(getContext(), null) {

			@Override
			public String getItemDescription(CityAutocompleteDrawer city) {
				return city.toString();
			}
		};
		if (mViewHolder != null) {
			mViewHolder.autocompleteLocation.setAdapter(mAutocompleteLocationAdapter);
			mViewHolder.autocompleteLocation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The position indexes the adapter's current list, which citiesRetrieved may
					// have replaced since typing began. A wrapper holding a null City is logged
					// and ignored downstream.
					final CityAutocompleteDrawer selectedCity = mAutocompleteLocationAdapter.getItem(position);
					onCitySelectedForLocation(selectedCity.getCity());
				}
			});
		}
	}

	/**
	 * After telling the host, it clears the drawer's unselected-location flag and redraws the
	 * error right away, so the message raised by a failed validation disappears as soon as a city
	 * is chosen. With no listener, nothing happens, not even the log.
	 */
	private void onCitySelectedForLocation(@Nullable City city) {
		if (mListener != null) {
			if (city != null) {
				mListener.onCitySelected(city);
				if (mDrawer != null) {
					mDrawer.setShowUnselectedLocationError(false);
					updateUnselectedLocationError();
				}
			} else {
				Logger.w(LOG_TAG, "Null city selected on location autocomplete.");
			}
		}
	}

	/**
	 * A host lacking the interface fails fast here with a message naming the host, instead of
	 * failing later on first use.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			mListener = (DeliveryDetailFragmentInteractionListener) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString()
					+ " must implement " + DeliveryDetailFragmentInteractionListener.class.toString());
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	private void generateListeners() {

		if (mViewHolder != null) {
			createPickupListener(mViewHolder);
			createShippingListener(mViewHolder);
			createLocationListeners(mViewHolder);
		}
	}

	private void createLocationListeners(@NonNull ViewHolder holder) {
		final TextWatcher locationTextWatcher = new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Ignore
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Ignore
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Fires after every edit, including clearing the field, so an empty string is
				// forwarded to the host as well.
				onLocationTextChange(s.toString());
			}
		};

		holder.autocompleteLocation.addTextChangedListener(locationTextWatcher);
	}

	/**
	 * Example: typing "Ro" forwards "Ro", shows the spinner and the clear button; deleting back to
	 * "" forwards "" and hides both. For non-empty text the spinner stays up until citiesRetrieved
	 * hides it.
	 */
	private void onLocationTextChange(@Nullable String searchLocationString) {
		if (mListener != null) {
			mListener.onSearchLocation(searchLocationString);
		}
		if (mViewHolder != null) {
			if (StringUtils.isNotEmpty(searchLocationString)) {
				mViewHolder.pbLocation.setVisibility(View.VISIBLE);
				mViewHolder.autocompleteLocation.showClearButton();
			} else {
				mViewHolder.pbLocation.setVisibility(View.GONE);
				mViewHolder.autocompleteLocation.hideClearButton();
			}
		}
	}

	private void createShippingListener(@NonNull ViewHolder holder) {
		holder.shippingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.showShippingOptionRequested();
				}
			}
		});
	}

	private void createPickupListener(@NonNull ViewHolder holder) {
		holder.pickupButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.showPickupOptionRequested();
				}
			}
		});
	}

	@Override
	public void saveInputs() {

	}

	/**
	 * The drawer is refreshed first, so the selection, location error and delivery-type error
	 * steps all read the listener's current data.
	 */
	@Override
	public void updateFormInputs() {
		updateDrawer();
		updateDeliverySelection();
		updateUnselectedLocationError();
		showDeliveryTypeError();
	}

	private void updateDrawer() {
		if (mDrawer != null && mListener != null) {
			mDrawer.setFulfillment(mListener.getFulfillment());
			mDrawer.setDelivery(mListener.getDelivery());
		}
	}

	/**
	 * Either branch ends by hiding the loading view, undoing showFulfilmentLoadingView. The
	 * shipping title is written here even when updateDeliveryButtons already wrote it.
	 */
	private void updateDeliverySelection() {
		if (mDrawer != null && mDrawer.shouldShowDeliverySelection()) {
			showDeliverySelectionViews(mDrawer);
			updateShippingCostIfNeeded(mDrawer);
		} else {
			hideDeliverySelectionViews();
		}
		if (mViewHolder != null) {
			mViewHolder.fulfillmentLoadingView.setVisibility(View.GONE);
		}
	}


	/**
	 * Only the container and the no-options message are hidden; the button and error states inside
	 * are left as they were.
	 */
	private void hideDeliverySelectionViews() {
		if (mViewHolder != null) {
			mViewHolder.noOptionsMessageView.setVisibility(View.GONE);
			mViewHolder.fulfillmentView.setVisibility(View.GONE);
		}
	}

	private void showDeliverySelectionViews(@NonNull DeliveryDetailDrawable drawer) {
		if (mViewHolder != null) {
			updateDeliveryButtons(drawer, mViewHolder);
			updateNoOptionMessage(drawer, mViewHolder);
			updateNoSelectionMessage(mViewHolder);
		}
	}

	/**
	 * With no listener, the error view keeps whatever visibility it had.
	 */
	private void updateNoSelectionMessage(@NonNull ViewHolder holder) {
		if (mListener != null) {
			if (mListener.shouldShowDeliveryTypeError()) {
				holder.deliveryTypeError.setVisibility(View.VISIBLE);
			} else {
				holder.deliveryTypeError.setVisibility(View.GONE);
			}
		}
	}

	private void updateNoOptionMessage(@NonNull DeliveryDetailDrawable drawer, @NonNull ViewHolder holder) {
		if (drawer.shouldShowNoOptionMessage()) {
			holder.noOptionsMessageView.setVisibility(View.VISIBLE);
		} else {
			holder.noOptionsMessageView.setVisibility(View.GONE);
		}
	}

	/**
	 * The fulfillment container is only ever made visible here, through either available option;
	 * when neither is available its visibility is left unchanged. Each option switches between its
	 * selected-details view and its action prompt based on the drawer.
	 */
	private void updateDeliveryButtons(@NonNull DeliveryDetailDrawable drawer, @NonNull ViewHolder holder) {
		if (drawer.isPickupAvailable()) {
			updatePickupDataButton(drawer, holder);
		} else {
			holder.pickupButton.setVisibility(View.GONE);
		}
		if (drawer.isShippingAvailable()) {
			holder.shippingButton.setVisibility(View.VISIBLE);
			holder.fulfillmentView.setVisibility(View.VISIBLE);
			updateShippingCostIfNeeded(drawer);
			if (drawer.shouldShowShippingOptionAsSelected()) {
				showShippingIntoButton(drawer, holder);
				holder.shippingSelectedView.setVisibility(View.VISIBLE);
				holder.shippingAction.setVisibility(View.GONE);
			} else {
				holder.shippingSelectedView.setVisibility(View.GONE);
				holder.shippingAction.setVisibility(View.VISIBLE);
			}
		} else {
			holder.shippingButton.setVisibility(View.GONE);
		}
	}

	private void updatePickupDataButton(@NonNull DeliveryDetailDrawable drawer, @NonNull ViewHolder holder) {
		holder.pickupButton.setVisibility(View.VISIBLE);
		holder.fulfillmentView.setVisibility(View.VISIBLE);
		// SPANNABLE keeps any styling spans in the title the drawer builds.
		holder.pickupTextView.setText(drawer.getPickupOptionTitle(), TextView.BufferType.SPANNABLE);
		if (drawer.shouldShowPickupOptionAsSelected()) {
			showPickupIntoButton(drawer, holder);
			holder.pickupSelectedView.setVisibility(View.VISIBLE);
			holder.pickupAction.setVisibility(View.GONE);
		} else {
			holder.pickupSelectedView.setVisibility(View.GONE);
			holder.pickupAction.setVisibility(View.VISIBLE);
		}
	}

	private void showShippingIntoButton(@NonNull DeliveryDetailDrawable drawer, @NonNull ViewHolder holder) {
		setTextOrRemoveView(holder.shippingAddress, drawer.getShippingAddress());
		setTextOrRemoveView(holder.shippingPhone, drawer.getShippingPhone());
		setTextOrRemoveView(holder.shippingSchedule, drawer.getShippingSchedule());
	}

	private void showPickupIntoButton(DeliveryDetailDrawable drawer, ViewHolder holder) {
		setTextOrRemoveView(holder.pickupName, drawer.getPickupStoreName());
		setTextOrRemoveView(holder.pickupAddress, drawer.getPickupStoreAddress());
		setTextOrRemoveView(holder.pickupSchedule, drawer.getPickupSchedules());
		setTextOrRemoveView(holder.pickupDeferred, drawer.getPickupAvailability());
		// The color is applied even when setTextOrRemoveView has hidden the availability view.
		holder.pickupDeferred.setTextColor(drawer.getPickupAvailabilityColor());
	}

	/**
	 * An empty or null text hides the view instead of leaving a blank row; a text shows it again.
	 */
	private void setTextOrRemoveView(@Nullable TextView view, @Nullable String text) {
		// Null view or empty text leaves nothing to show. Non-empty text is set and the view made
		// visible again, since an earlier redraw may have hidden it.
		if (view != null) {
			if (StringUtils.isNotEmpty(text)) {
				view.setText(text);
				view.setVisibility(View.VISIBLE);
			} else {
				view.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Runs whenever the holder exists; nothing here checks whether shipping is available or
	 * whether the title changed.
	 */
	private void updateShippingCostIfNeeded(@NonNull DeliveryDetailDrawable drawer) {
		if (mViewHolder != null) {
			mViewHolder.shippingTextView.setText(drawer.getShippingOptionTitle(), TextView.BufferType.SPANNABLE);
		}
	}

	/**
	 * Each City is wrapped in a CityAutocompleteDrawer so the adapter can label it. Before
	 * onCreateView the adapter is null and the results are dropped. The spinner is hidden either
	 * way, ending the search started in onLocationTextChange.
	 */
	public void citiesRetrieved(List<City> cities) {
		if (mAutocompleteLocationAdapter != null) {
			final List<CityAutocompleteDrawer> autocompleteCities = new ArrayList<>();
			for (City city : CollectionUtils.safeIterable(cities)) {
				autocompleteCities.add(new CityAutocompleteDrawer(city));
			}
			mAutocompleteLocationAdapter.setElements(autocompleteCities);
			mAutocompleteLocationAdapter.notifyDataSetChanged();
		}
		if (mViewHolder != null) {
			mViewHolder.pbLocation.setVisibility(View.GONE);
		}
	}

	/**
	 * Hides the option container and the delivery-type error while the fulfillment loads;
	 * updateDeliverySelection later hides the loading view again.
	 */
	public void showFulfilmentLoadingView() {
		if (mViewHolder != null) {
			mViewHolder.fulfillmentView.setVisibility(View.GONE);
			mViewHolder.fulfillmentLoadingView.setVisibility(View.VISIBLE);
			mViewHolder.deliveryTypeError.setVisibility(View.GONE);
		}
	}

	/**
	 * Same as the loading state except the loading view is hidden too, so no delivery section
	 * remains visible.
	 */
	public void showFulfilmentErrorView() {
		if (mViewHolder != null) {
			mViewHolder.fulfillmentView.setVisibility(View.GONE);
			mViewHolder.fulfillmentLoadingView.setVisibility(View.GONE);
			mViewHolder.deliveryTypeError.setVisibility(View.GONE);
		}
	}

	@Override
	public void updateFormValidator(@NonNull FormValidator validator) {
		if (mViewHolder != null) {
			createLocationAutocomplete(validator, mViewHolder);
		}
	}

	/**
	 * Validation fails whenever the host exists but has no fulfillment, meaning no city has
	 * produced delivery options yet. In that case it raises the drawer's flag and shows the
	 * location error. Otherwise the standard Validate check of the field decides. Each
	 * updateFormValidator call adds a new Validate to the validator passed in.
	 */
	private void createLocationAutocomplete(@NonNull FormValidator validator, @NonNull ViewHolder holder) {
		Validate validate = new Validate(getContext(), holder.autocompleteLocation) {
			@Override
			public boolean isValid() {
				boolean valid;
				if (mListener != null && mListener.getFulfillment() == null) {
					if (mDrawer != null) {
						mDrawer.setShowUnselectedLocationError(true);
					}
					updateUnselectedLocationError();
					valid = false;
				} else {
					valid = super.isValid();
				}
				return valid;
			}
		};
		validator.addValidates(validate);
	}

	/**
	 * Visibility follows the drawer's flag, which is set by the validator and cleared by selecting
	 * a city; with no drawer the error stays hidden.
	 */
	private void updateUnselectedLocationError() {
		if (mViewHolder != null) {
			if (mDrawer != null && mDrawer.shouldShowUnselectedLocationError()) {
				mViewHolder.autocompleteLocationError.setVisibility(View.VISIBLE);
			} else {
				mViewHolder.autocompleteLocationError.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Public path for the host to refresh only the delivery-type error, without a full
	 * updateFormInputs.
	 */
	public void showDeliveryTypeError() {
		if (mViewHolder != null) {
			updateNoSelectionMessage(mViewHolder);
		}
	}

	/**
	 * Returns null before onCreateView, so callers must check before using the view.
	 */
	public View getDeliveryTypeErrorView(){
		return mViewHolder != null ? mViewHolder.deliveryTypeError : null;
	}

	public View getFulfillmentView(){
		return mViewHolder != null ? mViewHolder.fulfillmentView : null;
	}
}
