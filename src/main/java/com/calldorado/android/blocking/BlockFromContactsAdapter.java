/*
 * Lists contacts as rows with a checkbox, where ticking or unticking a row adds or removes a block
 * entry through BlockDbHandler and sends a stats event. getView builds each row in code the first
 * time: a padded row, a name and number column, and a tinted checkbox. It keeps the views in a
 * ViewHolder tag and rebinds them when a row is recycled. A checkbox tap goes to updateBlockState,
 * which calls resolveNumber to split the contact into number and prefix before writing. Rows come
 * from filteredContacts, which starts as the full list and is replaced by getFilter's results when
 * the user searches by name or number start.
 */
package com.calldorado.android.blocking;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import androidx.core.widget.CompoundButtonCompat;
import androidx.appcompat.widget.AppCompatCheckBox;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calldorado.analytics.StatsReceiver;
import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.DebugLog;
import com.calldorado.android.XMLAttributes;
import com.calldorado.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BlockFromContactsAdapter extends BaseAdapter implements Filterable {

	private Context context;
	private BlockDbHandler dbHandler;
	private List<BlockContactObject> allContacts;
	/**
	 * The rows shown. It starts as the same list as allContacts and is replaced on each filter
	 * pass; it holds the same contact objects, so a blocked flag set through one list is seen in
	 * the other.
	 */
	private List<BlockContactObject> filteredContacts = null;

	/**
	 * Created once per new row and stored as the row's tag; createTextLayout and createCheckBox
	 * fill its fields, and recycled rows read them back instead of building views again.
	 */
	public static class ViewHolder {        // stores and recycles views as they are scrolled off screen
		private AppCompatCheckBox checkBox;
		public TextView nameView, numberView;
	}

	public BlockFromContactsAdapter(Context context, List<BlockContactObject> allContacts) {
		this.context = context;
		this.allContacts = allContacts;
		filteredContacts = allContacts;

		// One handler per adapter, used by updateBlockState for every add and delete.
		dbHandler = new BlockDbHandler(context);

	}

	@Override
	public int getCount() {
		// filteredContacts is null after a filter pass whose constraint was null, so the list then
		// shows no rows instead of failing.
		if (filteredContacts != null) {
			return filteredContacts.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		return getContactAt(position);
	}

	public BlockContactObject getContactAt(int position) {
		return filteredContacts.get(position);
	}


	@Override
	public long getItemId(int position) {
		// Ids are positions in the current filtered list, so the same contact can get a different
		// id after filtering.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final BlockContactObject contact = getContactAt(position);

		ViewHolder holder = null;
		View row;


		// A new row is built and styled from this contact; a recycled row keeps its views, and
		// bindHolder below sets the state for the contact now shown in both cases.
		if (convertView == null) {
			holder = new ViewHolder();
			LinearLayout rowLayout = createRowLayout();
			row = rowLayout;

			rowLayout.addView(createTextLayout(contact, holder));
			rowLayout.addView(createCheckBox(holder));
			row.setTag(holder);
		} else {
			row = convertView;
			holder = (ViewHolder) row.getTag();
		}

		final ViewHolder finalHolder = holder;

		//Separate click listener for the checkbox
		holder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isChecked = finalHolder.checkBox.isChecked();
				updateBlockState(contact, isChecked);
			}
		});
		bindHolder(holder, contact);

		return row;
	}

	/**
	 * Builds a BlockObject from the resolved prefix and number and adds or deletes it, then
	 * mirrors the result in the contact's blocked flag so later binds show the new state.
	 */
	private void updateBlockState(BlockContactObject contact, boolean isChecked){
		BlockObject newBlock = null;

		String[] fullNumber = resolveNumber(contact);


		// Both parts must be present; resolveNumber returns null or a null element when the number
		// can't be split or the contact's prefix is null, and then nothing is written.
		if (fullNumber != null && fullNumber[0] != null && fullNumber[1] != null) {

			newBlock = new BlockObject(   // Converting BlockContactObject to BlockObject
					fullNumber[1],
					fullNumber[0],
					1,
					contact.getName());

		} else {
			DebugLog.logError("BlockFromContactsAdapt", "Blockobject is null");
		}


		if (newBlock != null) {  //If there is neither a user prefix nor a phone number set, do nothing
			// Writes only when the tick differs from the stored flag, so a tap that leaves the
			// state as it was neither adds a second entry nor deletes again.
			if (isChecked == true && contact.isBlocked() == false) {  //If the checkbox is checked, and the block is not saved to DB already, save it!
				StatsReceiver.sendEvent(context, "call_blocking_contacts_save", null);
				DebugLog.log("BlockFromContactsAdapt",
						"Saving   fullNumber = " + fullNumber[1] + fullNumber[0]);
				dbHandler.add(newBlock);
				contact.setBlocked(true);
			} else if (isChecked == false && contact.isBlocked() == true) {   // If the checkbox isn't checked AND the block is saved to db, delete from db.
				StatsReceiver.sendEvent(context, "call_blocking_contacts_delete", null);
				DebugLog.log("BlockFromContactsAdapt",
						"Deleting   fullNumber = " + fullNumber[1] + fullNumber[0]);
				dbHandler.delete(newBlock);
				contact.setBlocked(false);
			}
		} else {
			DebugLog.logError("BlockFromContactsAdapt", "No prefix or phone number  -Did not update DB");
		}
	}

	/**
	 * Sets checkbox, name and number for the row; the name style is applied again because a
	 * recycled row may have had its name hidden for a contact without one.
	 */
	private void bindHolder(ViewHolder holder, BlockContactObject contact) {

		// make sure the row is in the right state
		if (contact.isBlocked() == true) {
			holder.checkBox.setChecked(true);
		} else {
			holder.checkBox.setChecked(false);
		}

		if (holder.nameView != null && contact.getName() != null && !contact.getName().isEmpty()){
			holder.nameView.setText(contact.getName());
			holder.nameView.setVisibility(View.VISIBLE);
			holder.nameView.setTextSize(18);
			holder.nameView.setTextColor(XMLAttributes.getInstance(context).getTextColor());
			int typeface = Typeface.BOLD;
			holder.nameView.setTypeface(holder.nameView.getTypeface(), typeface);
	}
		else if(holder.nameView != null){

			holder.nameView.setVisibility(View.GONE);
		}
		// getNumber() must not be null here, as length() is called on it; an empty number leaves
		// the view's text unchanged.
		if (holder.numberView != null &&  contact.getNumber().length() > 0){
			holder.numberView.setText(contact.getNumber());
		}

	}

	private LinearLayout createTextLayout( BlockContactObject contact, ViewHolder holder) {
		LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.WRAP_CONTENT);// (width, height)
		// Zero width with weight 1 makes the text column take all width the checkbox does not use,
		// pushing the checkbox to the right edge.
		textLayoutParams.weight = 1.0f;
		LinearLayout textLayout = new LinearLayout(context);  // parent layout holding the text views

		textLayout.setOrientation(LinearLayout.VERTICAL);

		textLayoutParams.setMargins(0, DisplayUtils.dpToPx(10, context), 0, DisplayUtils.dpToPx(10, context));
		textLayout.setLayoutParams(textLayoutParams);


		TextView nameView = new TextView(context);
		if (contact != null && contact.getName() != null && !contact.getName().isEmpty()){
			DebugLog.log("BlockFromContactsAdapt", "tt  blockContactObject.getName() = "
					+ contact.getName());

			nameView.setText(contact.getName());

			nameView.setTextSize(18);
			nameView.setTextColor(XMLAttributes.getInstance(context).getTextColor());

			nameView.setTypeface(nameView.getTypeface(), Typeface.BOLD

			);
		}
		else {
			nameView.setVisibility(View.GONE);
		}


		TextView numberView = new TextView(context);
		if (contact != null){
			numberView.setText(contact.getNumber());
		}
		numberView.setTextColor(XMLAttributes.getInstance(context).getTextColor());


		textLayout.addView(nameView);
		textLayout.addView(numberView);

		holder.nameView = nameView;
		holder.numberView = numberView;

		return textLayout;
	}


	private View createCheckBox(ViewHolder holder) {
		AppCompatCheckBox checkBox = new AppCompatCheckBox(context);
		// Both states get the same accent colour, so the box keeps one tint whether ticked or not.
		ColorStateList colorStateList = new ColorStateList(
				new int[][]{
						new int[]{-android.R.attr.state_checked}, // unchecked
						new int[]{android.R.attr.state_checked}  // checked
				},
				new int[]{
						CalldoradoApplication.getInstance(context).getClientConfig().getAccentColor(),
						CalldoradoApplication.getInstance(context).getClientConfig().getAccentColor(),
				}
		);

		CompoundButtonCompat.setButtonTintList(checkBox, colorStateList);

		holder.checkBox = checkBox;

		LinearLayout.LayoutParams checkboxLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0);
		int checkBoxMargin = XMLAttributes.getInstance(context).getMarginDp();

		// The dp margin is turned into pixels and rounded up, e.g. 8 dp at density 1.3125 is 10.5
		// px, giving 11.
		int leftMargin =
				context == null ? 0 : (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, checkBoxMargin,
						context.getResources().getDisplayMetrics()));
		checkboxLayoutParams.leftMargin = leftMargin;
		checkboxLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		checkBox.setLayoutParams(checkboxLayoutParams);



		holder.checkBox = checkBox;
		return checkBox;
	}


	// An empty prefix is resolved from the number, falling back to the last entered user prefix
	private String[] resolveNumber(BlockContactObject contact) {
		// Element 0 is the number and element 1 the prefix. A non-empty prefix is passed through
		// as is; a null prefix also takes this else path, leaving element 1 null.
		String[] fullNumber = new String[2];

		if (contact.getPrefix() != null && contact.getPrefix().isEmpty()) {
			fullNumber = DisplayUtils.splitNumber(context, contact.getNumber());

			// No number part from splitNumber means the contact can't be blocked, signalled by
			// returning null.
			if (fullNumber == null || fullNumber[0] == null || fullNumber[0].isEmpty()) {
				fullNumber = null;
			} else {
				if (fullNumber[1] == null || fullNumber[1].isEmpty()) {
					fullNumber[1] = BlockFromContactsActivity.getLastPrefix(context);
				}
			}
		} else {
			fullNumber[0] = contact.getNumber();
			fullNumber[1] = contact.getPrefix();
		}

		return fullNumber;
	}


	private LinearLayout createRowLayout() {

		LinearLayout row = new LinearLayout(context);
		row.setBackgroundColor(XMLAttributes.getInstance(context).getBackgroundColor());
		row.setOrientation(LinearLayout.HORIZONTAL);

		// Only left and right padding; row height comes from the text column's 10 dp top and
		// bottom margins.
		row.setPadding(
				DisplayUtils.dpToPx(XMLAttributes.getInstance(context).getPaddingDp(), context),
				0,
				DisplayUtils.dpToPx(XMLAttributes.getInstance(context).getPaddingDp(), context),
				0);


		return row;
	}


	@Override
	public Filter getFilter() {

		// A new Filter is built on every call.
		Filter contactFilter = new Filter() {

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {


				DebugLog.log("BlockFromContactsAdapt", "performFiltering()"
						+ "    constraint = " + constraint);

				// If the constraint is prefixed by a 0 or a +, the filter is afterwards ineffective.    So, this step "cleans up" the constraint so the filter can do its thing

				boolean isNumberOrPlusPrefixed = true;
				// Strips every leading '+' and '0', e.g. "+0045" becomes "45"; a lone "0" or "+"
				// becomes "", which matches every contact below.
				while (isNumberOrPlusPrefixed) {
					if (constraint != null && constraint.length() != 0 && (constraint.charAt(0) == '+' || constraint.charAt(0) == '0')) {
						if (constraint.length() > 1) {
							constraint = constraint.subSequence(1, constraint.length()); // Truncate first digit.
						} else {
							constraint = "";
						}
					} else {
						isNumberOrPlusPrefixed = false;
					}
				}


				FilterResults results = new FilterResults();

				ArrayList<BlockContactObject> FilteredArrList = new ArrayList<>(
						allContacts.size());

				// With a null constraint, results.values stays null and publishResults sets
				// filteredContacts to null.
				if (constraint != null) {

					for (BlockContactObject item : allContacts) {
						// Names match by case-insensitive prefix, and a contact with a null name
						// can match only by number.
						boolean isNameFitered = item.getName() != null && item.getName().toLowerCase(
								Locale.ENGLISH).startsWith(constraint.toString().toLowerCase(Locale.ENGLISH));
						// The number is compared with its leading '+' and '0' characters removed,
						// in the same way as the constraint.
						boolean isNumberFiltered = item.getNumber().replaceFirst("^[+0]+", "").startsWith(constraint.toString().toLowerCase());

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
				// redrawing.
				filteredContacts = (ArrayList<BlockContactObject>) results.values;
				notifyDataSetChanged();
			}
		};

		return contactFilter;
	}


}
