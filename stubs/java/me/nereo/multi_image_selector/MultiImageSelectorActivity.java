/*
 * Stand-in for the MultiImageSelector library (me.nereo.multi_image_selector), written for this
 * app from its callers: the picker screen, built in code. It lists the jpg/jpeg/png files under
 * the DCIM and Pictures folders of external storage (newest first), lets the user tick at most
 * EXTRA_SELECT_COUNT of them, and "完成" returns their paths under EXTRA_RESULT with RESULT_OK.
 * Backing out leaves RESULT_CANCELED.
 */
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.content.Intent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MultiImageSelectorActivity extends Activity {

    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    public static final String EXTRA_RESULT = "select_result";

    private int mCount;
    private final List<String> mImages = new ArrayList<>();
    private final ArrayList<String> mSelected = new ArrayList<>();
    private Button mDoneBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This stub reads only the count extra. The library's picker also takes extras for single
        // or multi mode, a camera tile and already-chosen paths.
        mCount = getIntent().getIntExtra(EXTRA_SELECT_COUNT, 9);

        List<File> files = new ArrayList<>();
        // Images are found by walking only the DCIM and Pictures folders, on the main thread. The
        // library queries the device's media store for images in a background loader, so pictures
        // saved elsewhere show there but not here.
        findImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), files);
        findImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), files);
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        for (File file : files) {
            mImages.add(file.getAbsolutePath());
        }

        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        ListView list = new ListView(this);
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        TextView empty = new TextView(this);
        empty.setText("没有找到图片");
        empty.setGravity(Gravity.CENTER);
        root.addView(empty, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        list.setEmptyView(empty);
        list.setAdapter(new ImageAdapter());

        mDoneBtn = new Button(this);
        mDoneBtn.setText("完成");
        mDoneBtn.setEnabled(false);
        mDoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putStringArrayListExtra(EXTRA_RESULT, mSelected);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        btnParams.setMargins(pad, pad, pad, pad);
        root.addView(mDoneBtn, btnParams);

        setContentView(root);
    }

    /**
     * Adds the image files under dir and its sub-folders; hidden files and folders (such as
     * thumbnail caches) are skipped.
     */
    private void findImages(File dir, List<File> out) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (name.startsWith(".")) {
                continue;
            }
            if (file.isDirectory()) {
                findImages(file, out);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                out.add(file);
            }
        }
    }

    private class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mImages.size();
        }

        @Override
        public Object getItem(int position) {
            return mImages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each row is a checkbox with the file path as its text, not the library's grid of
            // thumbnails with a preview.
            CheckBox cb = (CheckBox) convertView;
            if (cb == null) {
                int pad = (int) (10 * getResources().getDisplayMetrics().density);
                cb = new CheckBox(MultiImageSelectorActivity.this);
                cb.setPadding(pad, pad, pad, pad);
                cb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CheckBox box = (CheckBox) v;
                        String path = (String) box.getTag();
                        if (box.isChecked()) {
                            if (mSelected.size() >= mCount) {
                                box.setChecked(false);
                                Toast.makeText(MultiImageSelectorActivity.this, "最多只能选择" + mCount + "张图片", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            mSelected.add(path);
                        } else {
                            mSelected.remove(path);
                        }
                        mDoneBtn.setEnabled(!mSelected.isEmpty());
                    }
                });
            }
            String path = mImages.get(position);
            cb.setTag(path);
            cb.setText(path);
            cb.setChecked(mSelected.contains(path));
            return cb;
        }
    }
}
