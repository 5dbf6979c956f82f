/*
 * Shows a full-width dialog for picking a country: a header, a search row with a clear button, and
 * a RecyclerView of countries with emoji flags and dial codes. The constructor loads the country
 * list, and onCreate builds the whole view tree in code, sorts the list and hands it to the inner
 * CountryAdapter. Text typed in the search field runs the adapter's cached Filter, which narrows
 * filteredCountries by name or dial-code start and refreshes the list. Tapping a row passes its
 * Country to CountryPickerListener, which forwards it to the CountrySelectionCallback given to the
 * constructor.
 */
package com.calldorado.android.blocking;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import localization.LocalizedStrings;

import com.calldorado.android.ClientConfig;
import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.DebugLog;
import com.calldorado.android.XMLAttributes;
import com.calldorado.android.ui.HeaderView;
import com.calldorado.android.ui.views.SvgFontView;
import com.calldorado.util.Country;
import com.calldorado.util.DisplayUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class BlockSelectCountryDialog extends Dialog {

	Context context;
	EditText searchField;
	SvgFontView clearButton;
	/**
	 * Receives the country the user taps, through the adapter's CountryPickerListener set up in
	 * onCreate.
	 */
	CountrySelectionCallback listener;
	/**
	 * Loaded in the constructor and sorted in onCreate before the adapter is built, so the adapter
	 * sees it in sorted order.
	 */
	private List<Country> allCountries;
	CountryAdapter countryAdapter;

	public interface CountrySelectionCallback {
		void onCountrySelected(Country country);
	}

	protected BlockSelectCountryDialog(Context context, CountrySelectionCallback listener) {
		super(context);

		this.context = context;
		this.listener = listener;

		allCountries = DisplayUtils.getCountries();
	}

	private LinearLayout contentLayout;
	private RecyclerView countryList;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be called before setContentView, which happens at the end of onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		DebugLog.log("BlockSelectCountryDialog", "setupLayout");

		LinearLayout wrapLayout = new LinearLayout(context);
		wrapLayout.setOrientation(LinearLayout.VERTICAL);
		wrapLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		wrapLayout.setBackgroundColor(XMLAttributes.getInstance(context).getSecondaryBackgroundColor());


		//add header to the content


		HeaderView headerView;

		ImageView backView = new ImageView(context);
		headerView = new HeaderView(context, null, true,
				false, false, false, backView, false, true, "a", LocalizedStrings.getInstance(context).selectCountryTitle,
				new HeaderBackListener(this));

		// On API 21 and later the status bar is drawn black; clearing the translucent flag and
		// adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor to take effect.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = this.getWindow();

			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.BLACK);
		}

		headerView.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				DisplayUtils.dpToPx(56, context)));


		wrapLayout.addView(headerView);

		// The search row: a weighted text holder with the search field and clear button, a
		// zero-size focus helper and an icon, all over a left-to-right gradient.
		contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);// (width, height)
		contentLayout.setPadding(DisplayUtils.dpToPx(XMLAttributes.getInstance(context).getMarginDp(), context), 0, DisplayUtils.dpToPx(XMLAttributes.getInstance(context).getMarginDp(), context), 0);
		contentLayout.setLayoutParams(contentLayoutParams);
		contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		ClientConfig config = CalldoradoApplication.getInstance(context).getClientConfig();
		GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{config.getGradientStartColor(), config.getAccentColor()});
		contentLayout.setBackgroundDrawable(gradient);


		FrameLayout textHolder = new FrameLayout(context);
		// Zero width with weight 1 lets the text holder fill the row except for the icon at its
		// end.
		LinearLayout.LayoutParams holderParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		textHolder.setPadding(DisplayUtils.dpToPx(0, context), DisplayUtils.dpToPx(2, context), DisplayUtils.dpToPx(16, context), DisplayUtils.dpToPx(16, context));
		textHolder.setLayoutParams(holderParams);


		FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

		searchField = new EditText(context);
		searchField.setHint(LocalizedStrings.getInstance(context).searchHint);
		searchField.setInputType(InputType.TYPE_CLASS_TEXT);
		searchField.clearFocus();
		searchField.setTextColor(XMLAttributes.getInstance(context).getTextColor());

		// Runs on every layout pass of the field and sets again a rectangle with a 1 dp white
		// stroke filled with the theme background; the listener is never removed.
		searchField.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				GradientDrawable shape2 = new GradientDrawable();
				shape2.setShape(GradientDrawable.RECTANGLE);

				shape2.setStroke(DisplayUtils.dpToPx(1, context), Color.parseColor("#FFFFFF"));
				shape2.setColor(XMLAttributes.getInstance(context).getBackgroundColor());

				DisplayUtils.setBackground(searchField, shape2);
			}

		});

		// clearButton and countryAdapter are created further down in onCreate; no text is set on
		// the field before that, so these callbacks only run once both exist.
		searchField.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				// The button starts GONE and after the first edit switches between INVISIBLE and
				// VISIBLE, so once shown it keeps its space in the layout.
				if (TextUtils.isEmpty(searchField.getText())) {
					clearButton.setVisibility(View.INVISIBLE);
				} else {
					clearButton.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {

				// Each change filters the adapter; as the adapter reuses one Filter, a new request
				// replaces older ones still waiting to run.
				countryAdapter.getFilter().filter(editable);
			}
		});


		textHolder.addView(searchField, textParams);

		FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		// Added to the same FrameLayout after the field, so it is drawn on top of the field's
		// right end, centred vertically with a 5 dp right margin.
		clearButton = new SvgFontView(context, "\uE927");
		clearButton.setSize(20);
		buttonParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		buttonParams.setMargins(0, 0, DisplayUtils.dpToPx(5, context), 0);
		clearButton.setColor(XMLAttributes.getInstance(context).getTextColor());

		clearButton.setVisibility(View.GONE);

		clearButton.setOnClickListener(new ClearSearchListener(this));
		textHolder.addView(clearButton, buttonParams);


		contentLayout.addView(textHolder);

		// A zero-size focusable view that requests focus below, so focus starts here rather than
		// in the search field.
		final View focusHelper = new LinearLayout(context);
		LinearLayout.LayoutParams flayout = new LinearLayout.LayoutParams(0 , 0);
		focusHelper.setLayoutParams(flayout);
		focusHelper.setFocusable(true);
		focusHelper.setFocusableInTouchMode(true);


		contentLayout.addView(focusHelper);


		focusHelper.requestFocus();


		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		param.gravity = Gravity.CENTER_VERTICAL;
		param.setMargins(0, 0, 0, DisplayUtils.dpToPx(7, context));

		// Placed after the text holder, centred vertically with a 7 dp bottom margin, in the
		// client's icon colour.
		SvgFontView imageView = new SvgFontView(context, "\uE92E");
		imageView.setColor(config.getIconColor());

		contentLayout.addView(imageView, param);

		if (contentLayout != null) {
			wrapLayout.addView(contentLayout);
		}

		RelativeLayout listWrapper = new RelativeLayout(context);
		LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
		countryList = new RecyclerView(context);
		RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT);

		countryList.setLayoutParams(layoutParams);
		countryList.setLayoutManager(new LinearLayoutManager(context));

		//Sort the countries
		Collections.sort(allCountries);

		DebugLog.log("BlockSelectCountryDialog", "allCountries.size() = " + allCountries.size());

		// Tapped countries are passed straight on to the callback from the constructor.
		countryAdapter = new CountryAdapter(context, allCountries, new CountryPickerListener() {
			@Override
			public void onCountryPicked(Country country) {
				listener.onCountrySelected(country);
			}
		});
		countryList.setAdapter(countryAdapter);

		listWrapper.addView(countryList, listParams);

		wrapLayout.addView(listWrapper);

		setContentView(wrapLayout);
		// Widens the window to the screen width after the content is set; a NullPointerException
		// from a missing window is caught and printed.
		try {
			getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

	}

	public interface CountryPickerListener {
		public void onCountryPicked(Country country);
	}


	/**
	 * Shows filteredCountries, which starts as the full list and is replaced by each filter
	 * result.
	 */
	class CountryAdapter extends RecyclerView.Adapter implements Filterable {


		public class CountryHolder extends RecyclerView.ViewHolder {
			private TextView nameView;
			private TextView flagView;

			public CountryHolder(View itemView) {
				// The layout from this first call is not added; since each buildLayout call
				// reassigns nameView and flagView, the fields end up on the views of the second
				// call's layout, which is the one added below.
				super(itemView);
				buildLayout();

				View holderView = itemView;
				((FrameLayout) holderView).setBackgroundColor(XMLAttributes.getInstance(context).getBackgroundColor());
				((FrameLayout) holderView).setClickable(true);
				((FrameLayout) holderView).setFocusable(true);
				((FrameLayout) holderView).addView(buildLayout());
			}

			/**
			 * Builds a padded horizontal row of flag and name over a divider line, and stores the
			 * flag and name views in the holder fields.
			 */
			private LinearLayout buildLayout() {
				LinearLayout wrapper = new LinearLayout(context);
				LinearLayout.LayoutParams wrapperParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				wrapper.setOrientation(LinearLayout.VERTICAL);
				wrapper.setLayoutParams(wrapperParams);

				LinearLayout layout = new LinearLayout(context);
				layout.setOrientation(LinearLayout.HORIZONTAL);
				layout.setPadding(DisplayUtils.dpToPx(
						XMLAttributes.getInstance(context).getPaddingDp(), context),
						DisplayUtils.dpToPx(XMLAttributes.getInstance(context).getPaddingDp(), context),
						DisplayUtils.dpToPx(XMLAttributes.getInstance(context).getPaddingDp(), context),
						DisplayUtils.dpToPx(XMLAttributes.getInstance(context).getPaddingDp(), context));
				LinearLayout.LayoutParams contLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				contLayoutParams.gravity = Gravity.CENTER_VERTICAL;
				layout.setLayoutParams(contLayoutParams);


				flagView = new TextView(context);
                flagView.setGravity(Gravity.CENTER_VERTICAL);
				LinearLayout.LayoutParams featimvLayoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// The flag view is only added on API 23 and later; bindCountry fills it under the
				// same check.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
				    layout.addView(flagView, featimvLayoutParams);
                }

				nameView = new TextView(context);


				LinearLayout.LayoutParams featureTVLayoutParams = new LinearLayout.LayoutParams(
						0,
						LinearLayout.LayoutParams.WRAP_CONTENT, 1);
				// Without the flag view there is nothing to the left of the name, so its left
				// padding is dropped.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					nameView.setPadding(DisplayUtils.dpToPx(10, context), 0, DisplayUtils.dpToPx(10, context), 0);
				}else{
					nameView.setPadding(0, 0, DisplayUtils.dpToPx(10, context), 0);
				}
				nameView.setGravity(Gravity.CENTER_VERTICAL);

				nameView.setTextColor(XMLAttributes.getInstance(context).getTextColor());
				// The text size is 8 dp in pixels capped at 20, then read by setTextSize as sp: at
				// density 2 it is 16, and at density 3 the 24 is capped to 20.
				int fontSize = (DisplayUtils.dpToPx(8, context) < 20) ? DisplayUtils.dpToPx(8, context) : 20;
				nameView.setTextSize(fontSize);
				nameView.setSingleLine(true);

				layout.addView(nameView, featureTVLayoutParams);
				wrapper.addView(layout);

				// A 1 dp divider in the secondary background colour, rounded up so it is at least
				// 1 px, e.g. 0.75 px at density 0.75 becomes 1.
				TextView helper = new TextView(context);
				helper.setBackgroundColor(XMLAttributes.getInstance(context).getSecondaryBackgroundColor());
				LinearLayout.LayoutParams helperparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						context != null ? (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f,
								context.getResources().getDisplayMetrics())) : 0);
				helper.setLayoutParams(helperparams);
				wrapper.addView(helper);


				return wrapper;
			}
		}

		private Context context;
		private CountryPickerListener listener;
		private List<Country> allCountries;
		private List<Country> filteredCountries = null;
		/**
		 * Created on the first getFilter call and returned by every later call.
		 */
		private Filter countryFilter;

		protected CountryAdapter(Context context, List<Country> allCountries, CountryPickerListener listener) {
			DebugLog.log("CountryAdapter", "CountryAdapter()");
			this.context = context;
			this.allCountries = allCountries;
			this.filteredCountries = allCountries;
			this.listener = listener;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
			bindCountry((CountryHolder) viewHolder, i);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
			return createHolder(viewGroup, i);
		}

		/**
		 * Each item is a FrameLayout that fills the width and wraps its height; CountryHolder
		 * fills it with its row.
		 */
		public CountryHolder createHolder(ViewGroup viewGroup, int i) {
			DebugLog.log("CountryAdapter", "onCreateViewHolder()");
			RecyclerView.LayoutParams featLayoutParams = new RecyclerView.LayoutParams(
					RecyclerView.LayoutParams.MATCH_PARENT,
					RecyclerView.LayoutParams.WRAP_CONTENT);


			FrameLayout root = new FrameLayout(context);
			root.setLayoutParams(featLayoutParams);
			return new CountryHolder(root);
		}

		/**
		 * Labels the row, e.g. name "Sweden" with dial code "46" shows "Sweden (+46)"; without a
		 * dial code only the name is shown.
		 */
		public void bindCountry(CountryHolder viewHolder, int i) {
			final Country country = filteredCountries.get(i);
			DebugLog.log("CountryAdapter", "onBindViewHolder()");

			if (country.dialCode != null && !country.dialCode.equals("")) {
				String itemText = country.name + " (+" + country.dialCode + ")";
				viewHolder.nameView.setText(itemText);
			} else {
				viewHolder.nameView.setText(country.name);
			}
			// Any exception while making the flag, such as an ISO code under two characters, is
			// logged and the row is shown without a new flag.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			   try {
				   String emojiFlag = toFlagEmoji(country.isoCode.toUpperCase());
				   viewHolder.flagView.setTextSize(DisplayUtils.dpToPx(14, context));
				   viewHolder.flagView.setText(emojiFlag);
			   }
			   catch (Exception e) {
				   DebugLog.log("CountryAdapter", "Failed to show emoji flag for country: " + country.name);
			   }
			}

			// Set on every bind so a recycled item reports the country it now shows.
			viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					DebugLog.log("CountryAdapter", "User selected country - name = " + country.name);
					listener.onCountryPicked(country);
				}
			});
		}


		@Override
		public int getItemCount() {
			return filteredCountries.size();
		}

		// Emojifies the country code. This trick converts the country code (in the Alpha ISO 2 variant) to the regional emoji flags.
		// Unicode points for the letters is 65 - 90 where 65 is usually capital A
		private String toFlagEmoji(String cca2) {
			// Maps each letter onto the regional indicator symbols: for "US", 'U' (85) gives 85 -
			// 65 + 0x1F1E6 = 0x1F1FA, and 'S' gives 0x1F1F8.
			int firstComponent = Character.codePointAt(cca2, 0) - 'A' + 0x1F1E6;
			int secondComponent = Character.codePointAt(cca2, 1) - 'A' + 0x1F1E6;
			String emoji = new String(Character.toChars(firstComponent)) + new String(Character.toChars(secondComponent));
			return emoji;
		}


		@Override
		public Filter getFilter() {
			// Reusing one Filter means each new filter() call drops requests on it that have not
			// yet run, so only the latest search is applied.
			if (countryFilter != null) {
				return countryFilter;
			}


			Filter contactFilter = new Filter() {

				@Override
				protected FilterResults performFiltering(CharSequence constraint) {


					DebugLog.log("CountryAdapter", "performFiltering()"
							+ "    constraint = " + constraint);

					// If the constraint is prefixed by a 0 or a +, the filter is afterwards ineffective.    So, this step "cleans up" the constraint so the filter can do its thing

					boolean isNumberOrPlusPrefixed = true;
					// Strips every leading '+' and '0', e.g. "+46" becomes "46", which then
					// matches dial codes starting with 46; a lone "+" becomes "" and matches every
					// country.
					while (isNumberOrPlusPrefixed) {


						if (constraint != null && constraint.length() != 0 && (constraint.charAt(0) == '+' || constraint.charAt(0) == '0')) {
							if (constraint.length() > 1) {
								constraint = constraint.subSequence(1, constraint.length());// truncate first digit

							} else {
								constraint = "";
							}
						} else {
							isNumberOrPlusPrefixed = false;
						}

					}


					FilterResults results = new FilterResults();

					ArrayList<Country> FilteredArrList = new ArrayList<Country>(
							allCountries.size());

					// With a null constraint, results.values stays null and publishResults puts
					// null into filteredCountries.
					if (constraint != null) {

						for (Country item : allCountries) {
							// Names match by case-insensitive prefix under the English locale.
							boolean isNameFitered = item.name.toLowerCase(
									Locale.ENGLISH).startsWith(constraint.toString().toLowerCase(Locale.ENGLISH));
							// Dial codes are stored without '+', as bindCountry shows by adding
							// it, so the stripped constraint can be compared directly.
							boolean isNumberFiltered = item.dialCode.startsWith(constraint.toString().toLowerCase());

							if (isNameFitered || isNumberFiltered) {
								FilteredArrList.add(item);
							}
						}

						results.values = FilteredArrList;
						results.count = FilteredArrList.size();
					}

					return results;

				}

				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					// Runs on the main thread after performFiltering, swapping the shown list and
					// redrawing it.
					filteredCountries = (ArrayList<Country>) results.values;
					notifyDataSetChanged();
				}
			};

			countryFilter = contactFilter;
			return contactFilter;
		}
	}

}
