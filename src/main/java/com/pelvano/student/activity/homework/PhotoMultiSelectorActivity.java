/*
 * Lets the user pick several gallery images and returns their file paths joined by "___" as the
 * "imgUrl" result. Every image path in the MediaStore is listed newest first in a grid whose tiles
 * show check icons. Choices live in selectedPhotos. The check icons, the preview screen's result
 * and the OK button all use that list, and updateSelection is the single place that changes it and
 * refreshes the button colour and grid. The cap is 10 minus the "imglength" extra passed in by the
 * caller.
 */
package com.pelvano.student.activity.homework;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.mc.util.PhoneUtils;
import com.bumptech.glide.Glide;
import com.norlebex.R;
import com.pelvano.student.mobile.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class PhotoMultiSelectorActivity extends BaseActivity {

    /**
     * Request code for the preview screen; onActivityResult acts only on results carrying this
     * code.
     */
    public static final int REQUEST_PHOTO=1101;
    /**
     * Paths from the DATA column; a grid position is an index into this list.
     */
    List<String> allPhotos = new ArrayList<String>();
    /**
     * Kept in the order chosen, which is the order of paths in the returned string.
     */
    List<String> selectedPhotos = new ArrayList<String>();
    PhotoAdapter adapter;
    GridView gridView;
    TextView okButton;
    /**
     * Reduced in onCreate by images the caller already has, e.g. imglength 3 leaves 7 selectable.
     */
    int maxCount=10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_homework_photoselect);

        // Without the extra this is 0, so the full cap of 10 applies.
        int imglength = getIntent().getIntExtra("imglength", 0) ;
        maxCount-=imglength;
        Cursor cs = getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{
                        MediaStore.Images.Media.DATA}, null, null, "datetaken desc ");
        // A null or empty cursor leaves allPhotos empty and the grid blank.
        if (cs != null && cs.getCount() > 0) {
            if (cs.moveToFirst()) {
                do {
                    allPhotos.add(cs.getString(cs.getColumnIndex(MediaStore.Images.Media.DATA)));
                } while (cs.moveToNext());
            }
        }
        // The cursor is closed after all paths are copied, so the adapter reads only the list.
        if (cs != null) {
            cs.close();
        }
        gridView = (GridView) findViewById(R.id.gridView);
        if (PhoneUtils.isTablet(this)) {
            gridView.setNumColumns(5);
        } else {
            gridView.setNumColumns(3);
        }
        adapter=new PhotoAdapter(this, new OnPhotoSelectListener() {
            @Override
            public void onSelectToggle(int position) {
                // Deselecting is always allowed; adding works only while below maxCount, e.g. with
                // maxCount 7 and 7 chosen, the toast shows and nothing changes.
                if (selectedPhotos.contains(allPhotos.get(position))) {
                    updateSelection(false,allPhotos.get(position));
                } else {
                    if (selectedPhotos.size()<maxCount) {
                        updateSelection(true,allPhotos.get(position));
                    } else {
                        //最多只能选择10张
                        Toast.makeText(PhotoMultiSelectorActivity.this,"最多可选择10张",1).show();
                    }
                }
            }
        });
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(PhotoMultiSelectorActivity.this, HWPhotoContentActivity.class);
                i.putExtra("imgUrl", allPhotos.get(position));

                // Remaining free slots for the preview screen, e.g. 7 - 2 = 5; "isSelect" is put
                // only when the photo is already chosen.
                i.putExtra("limitNum", maxCount-selectedPhotos.size()) ;
                if (selectedPhotos.contains(allPhotos.get(position)))
                    i.putExtra("isSelect", true);
                startActivityForResult(i, REQUEST_PHOTO);

            }


        });


        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        okButton = (TextView) findViewById(R.id.btn_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // Paths are joined with "___" and no trailing separator, e.g. [a, b, c] gives
                // "a___b___c"; with none chosen the result is RESULT_CANCELED without "imgUrl".
                if (selectedPhotos.size() > 0) {
                    String temp = "";
                    for (int i = 0; i < selectedPhotos.size(); i++) {
                        temp += selectedPhotos.get(i);
                        if (i != selectedPhotos.size() - 1) {
                            temp += "___";
                        }
                    }
                    data.putExtra("imgUrl", temp);
                    setResult(RESULT_OK, data);
                } else {
                    setResult(RESULT_CANCELED, data);
                }

                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((resultCode == RESULT_OK) && (requestCode == REQUEST_PHOTO)){
            //true加入,false删除
            updateSelection(data.getExtras().getBoolean("isSelect"),data.getExtras().getString("imgUrl"));

        }
    }

    /**
     * Reads the activity's allPhotos and selectedPhotos directly, so it must be notified after
     * either changes; updateSelection does that.
     */
    public class PhotoAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private OnPhotoSelectListener listener;
        private Context context;
        class ViewHolder{
            ImageView photoView;
            ImageView checkView;
        }
        public PhotoAdapter(Context context, OnPhotoSelectListener listener) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.listener = listener;
        }
        @Override
        public int getCount() {
            return allPhotos.size();
        }
        @Override
        public Object getItem(int position) {
            return allPhotos.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_photo_selector, parent, false);
                holder.photoView = (ImageView) convertView.findViewById(R.id.imageview);
                holder.checkView = (ImageView) convertView.findViewById(R.id.iv_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            Log.e("Glide", "Glide = " + allPhotos.get(position));
            Glide.with(PhotoMultiSelectorActivity.this).load(allPhotos.get(position)).into(holder.photoView);

            // The icon is set on every bind because recycled views may still show another photo's
            // state.
            if (selectedPhotos.contains(allPhotos.get(position))) {
                holder.checkView.setImageResource(R.drawable.icon_photo_choose);
            } else {
                holder.checkView.setImageResource(R.drawable.icon_photo_confirm);
            }

            // The listener is rebound on each bind so a recycled view toggles the photo at its
            // current position.
            holder.checkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onSelectToggle(position);
                }
            });

            Display metrics = getWindowManager().getDefaultDisplay();
             int screenWidth = metrics.getWidth();

            final ViewGroup.LayoutParams params = holder.photoView.getLayoutParams();
            // Tile height is screen width divided by the same column count used for the grid, e.g.
            // 1080 px on a phone gives 360 px, making tiles roughly square.
            params.height =screenWidth/(PhoneUtils.isTablet(context) ? 5 : 3) ;
            holder.photoView.setLayoutParams(params);

            return convertView;
        }


    }

    private void updateSelection(boolean add,String path) {
        if (add) {
            selectedPhotos.add(path);
        } else {
            selectedPhotos.remove(path);
        }
        // The OK button is greyed when nothing is chosen and black otherwise.
        if (selectedPhotos.size() == 0) {
            okButton.setTextColor(getResources().getColor(R.color.back_999999));
        } else {
            okButton.setTextColor(getResources().getColor(R.color.black));
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Callback from a tile's check icon to the activity, carrying the grid position.
     */
    public interface OnPhotoSelectListener {
        void onSelectToggle(int toggle);
    }
}
