/*
 * Shows the pictures chosen for a post as a RecyclerView of thumbnails, each with a delete button,
 * driven by a list of file paths shared with FrgPublish. An empty string in that list stands for
 * the add tile, and tapping it asks the fragment to show its picture picker. Deleting removes the
 * path at that position and puts the add tile back if there is room and none is present.
 * Thumbnails load through the Universal Image Loader singleton, which the constructor initialises
 * with a default configuration.
 */
package com.android.zouni.adapter;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.zouni.R;
import com.android.zouni.common.ToolUtils;
import com.android.zouni.ui.FrgPublish;
import com.android.zouni.ui.ZouniApp;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class PublishRecycleAdapter extends RecyclerView.Adapter<PublishRecycleAdapter.ViewHolder>{
    private FragmentActivity mActivity = null;
    private FrgPublish mFrgPublish = null;
    private List<String> mListItems = null;
    private LayoutInflater mInflater = null;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView mValueImg;
        public ImageView mDeleteImg;
        public ViewHolder(View view) {
            super(view);
            mValueImg = (ImageView)view.findViewById(R.id.valueImage);
            mDeleteImg = (ImageView) view.findViewById(R.id.deleteImage);
        }
    }

    public PublishRecycleAdapter(FragmentActivity frgActivity, FrgPublish frg, List<String> listItems) {
        mActivity = frgActivity;
        mFrgPublish = frg;
        mListItems = listItems;
        mInflater = (LayoutInflater)frgActivity.getSystemService(frgActivity.LAYOUT_INFLATER_SERVICE);

        // The loader must be initialised before displayImage is called in onBindViewHolder.
        ImageLoaderConfiguration conf = ImageLoaderConfiguration.createDefault(ZouniApp.getContext());
        ImageLoader.getInstance().init(conf);
    }

    private void sendNotifyChanged() {
        notifyDataSetChanged();
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated against the parent with attachToRoot set to false, so the item gets the
        // parent's layout params while RecyclerView attaches it itself.
        View view = mInflater.inflate(R.layout.frg_publish_item, viewGroup,false);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int pos) {
        // an empty path marks the "add picture" slot
        String path = mListItems.get(pos);
        ToolUtils.printLog("[PublishRecycleAdapter]path="+path);

        if(path.isEmpty()) {
            holder.mValueImg.setImageResource(R.drawable.publish_pic_add_selector);
            holder.mValueImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mFrgPublish.showPicturePicker();
                }
            });
        } else {
            String uri = "file://"+path;
            ImageLoader.getInstance().displayImage(uri, holder.mValueImg);
            // Clears any picker listener left over from when this recycled holder showed the add
            // tile.
            holder.mValueImg.setOnClickListener(null);
        }

        // The add tile has no delete button; picture tiles show one.
        int deleteFlag = path.isEmpty()?View.GONE:View.VISIBLE;
        holder.mDeleteImg.setVisibility(deleteFlag);
        holder.mDeleteImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListItems.remove(pos);
                // Worked case: a list holding IMAGE_MAX paths and no empty entry drops to
                // IMAGE_MAX - 1 after one delete, so the empty entry is appended and the add tile
                // reappears at the end; if an empty entry is already present, none is added.
                if(mListItems.size()<FrgPublish.IMAGE_MAX && mListItems.indexOf("")<0) {
                    mListItems.add("");
                }
                // Full redraw, so every remaining holder rebinds with its new position and
                // listener.
                sendNotifyChanged();
            }
        });
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mListItems.size();
    }
}
