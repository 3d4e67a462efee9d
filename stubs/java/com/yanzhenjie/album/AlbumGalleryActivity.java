// Part of the stand-in for Album 1.x (com.yanzhenjie.album, not served here): the preview started by
// Album.gallery(...).start(). Shows the given pictures one per page (swipe), the title says which one.
// With checkFunction each can be unchecked; "完成" finishes with RESULT_OK and the still-checked paths
// (read with Album.parseResult); back finishes with RESULT_CANCELED.
package com.yanzhenjie.album;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evvalio.lvying.R;
import com.zhihu.matisse.Matisse;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class AlbumGalleryActivity extends Activity {
    public static final String EXTRA_PATHS = "album_paths";
    public static final String EXTRA_POSITION = "album_position";
    public static final String EXTRA_CHECK_FUNCTION = "album_check_function";
    public static final String EXTRA_BAR_COLOR = "album_bar_color";

    private ArrayList<String> paths;
    private final Set<Integer> unchecked = new HashSet<>();
    private TextView title;
    private CheckBox check;
    private int current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.album_activity_gallery);
        Intent in = getIntent();
        paths = in.getStringArrayListExtra(EXTRA_PATHS);
        if (paths == null) paths = new ArrayList<>();
        title = findViewById(R.id.album_title);
        check = findViewById(R.id.album_check);
        if (in.hasExtra(EXTRA_BAR_COLOR)) title.setBackgroundColor(in.getIntExtra(EXTRA_BAR_COLOR, 0));
        check.setVisibility(in.getBooleanExtra(EXTRA_CHECK_FUNCTION, false) ? View.VISIBLE : View.GONE);
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) unchecked.remove(current);
                else unchecked.add(current);
            }
        });
        ViewPager pager = findViewById(R.id.album_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return paths.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView iv = new ImageView(AlbumGalleryActivity.this);
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                iv.setImageBitmap(decode(paths.get(position)));
                container.addView(iv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                return iv;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                show(position);
            }
        });
        int start = Math.max(0, Math.min(paths.size() - 1, in.getIntExtra(EXTRA_POSITION, 0)));
        pager.setCurrentItem(start, false);
        show(start);
        findViewById(R.id.album_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> result = new ArrayList<>();
                for (int i = 0; i < paths.size(); i++) {
                    if (!unchecked.contains(i)) result.add(paths.get(i));
                }
                setResult(RESULT_OK, new Intent().putStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH, result));
                finish();
            }
        });
    }

    private void show(int position) {
        current = position;
        title.setText(paths.isEmpty() ? "0/0" : (position + 1) + "/" + paths.size());
        check.setChecked(!unchecked.contains(position));
    }

    private Bitmap decode(String path) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        int target = Math.max(1, getResources().getDisplayMetrics().widthPixels);
        int sample = 1;
        while (o.outWidth / (sample * 2) >= target) sample *= 2;
        o.inJustDecodeBounds = false;
        o.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, o);
    }
}
