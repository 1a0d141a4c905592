/*
 * Fills a spinner with groups. Both the closed spinner and each drop-down entry are built by
 * getCustomView, which inflates a fresh layout on every call and shows the group's name and cover
 * image. Http cover urls load through Picasso; any other value is read as an app asset name on a
 * background task, falling back to the default header image. sort orders the underlying list
 * alphabetically, ignoring case, with the all-members group placed first.
 */
package com.ixdador.android.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdador.Ixdador1.R;
import com.ixdador.android.data.models.generated.group.Group;
import com.ixdador.android.logging.Log;
import com.ixdador.android.ui.FontChanger;
import com.ixdador.android.utils.AssetsUtilities;
import com.ixdador.android.utils.GroupUtils;
import com.squareup.picasso.Picasso;

import java.util.Comparator;
import java.util.List;

/**
 * Adapter class to display a list of groups in a spinner
*/
public class GroupsSpinnerAdapter extends ArrayAdapter<Group> {

    private List<Group> membership;
    Context innerContext;


    public GroupsSpinnerAdapter(Context context, int resource, int textViewResourceId, List<Group> objects) {
        super(context, resource, textViewResourceId, objects);
        membership = objects;
        innerContext = context;
    }


    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, 1, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, 2, parent);
    }

    /**
     * Mode 1 builds a drop-down entry and mode 2 the closed spinner view, which also sets the
     * FontAwesome typeface on its caret view. The recycled view is not passed in, so each call
     * inflates a new layout.
     */
    public View getCustomView(final int position, final int mode, ViewGroup parent) {
        View convertView;
        if (mode == 2) {
            convertView = LayoutInflater.from(innerContext).inflate(R.layout.group_spinner_item, null);
            FontChanger.changeTypeface(getContext(), convertView, "Roboto-Regular.ttf");
            FontChanger.changeTypeface(getContext(),convertView.findViewById(R.id.fa_carrot),"FontAwesome.ttf");
        } else {
            convertView = LayoutInflater.from(innerContext).inflate(R.layout.group_spinner_drop_down_item, null);
            FontChanger.changeTypeface(getContext(), convertView, "Roboto-Regular.ttf");
        }

        Group group = getItem(position);
        convertView.setTag(group);
        final ImageView iv = (ImageView) convertView.findViewById(R.id.group_image);
        TextView groupName = (TextView) convertView.findViewById(R.id.group_name);
        if (group != null) {
            groupName.setText(group.getName());
        }

        if (group.getCover_photo_url() != null && group.getCover_photo_url().startsWith("http")) {
            Picasso.with(getContext()).load(group.getCover_photo_url()).error(R.drawable.ic_no_group_photo).placeholder(R.drawable.ic_no_group_photo).fit().into(iv);
        } else {
            // Only params[1], the asset name, is read; the first argument is a placeholder object.
            // A failed asset falls back to the default header, and a second failure leaves a null
            // bitmap. Each view is new, so the result is set without checking whether the view was
            // reused.
            new AsyncTask<Object, Void, Bitmap>(){
                @Override
                protected Bitmap doInBackground(Object... params) {
                    String filePath = (String) params[1];
                    Bitmap image = null;
                    try {
                        if (filePath == null)
                            filePath = "header_default.jpg";
                        image = AssetsUtilities.getBitmapFromAsset(filePath, getContext());
                    } catch (Exception e) {
                        try {
                            image = AssetsUtilities.getBitmapFromAsset("header_default.jpg", getContext());
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                    return image;
                }

                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    super.onPostExecute(bitmap);
                    iv.setImageBitmap(bitmap);
                }
            }.execute(new Object(), group.getCover_photo_url() == null ? "header_default.jpg" : group.getCover_photo_url());
        }
        return convertView;

    }

    public void sort()
    {
        super.sort(new GroupAlphaSort());
    }

    /**
     * Puts the all-members group first by name, ignoring case, then orders the rest by
     * case-insensitive name. Comparing that group with Zeta gives -1; Alpha against beta compares
     * alphabetically and gives a negative value.
     */
    public class GroupAlphaSort implements Comparator<Group>
    {

        @Override
        public int compare(Group lhs, Group rhs) {
            Log.d("compare", lhs.getName() + " - " + rhs.getName());
            return lhs.getName().equalsIgnoreCase(GroupUtils.ALL_JOBCASER_NAME) ? -1 :
                    (rhs.getName().equalsIgnoreCase(GroupUtils.ALL_JOBCASER_NAME) ? 1 :
                    lhs.getName().compareToIgnoreCase(rhs.getName()));
        }
    }
}
