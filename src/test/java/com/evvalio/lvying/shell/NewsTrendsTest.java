/*
 * Tests the list screens. It hosts MainFragment in MainActivity's frame and checks that a news row
 * opens an article page with its text and author. It checks that a trends row in AboutUsActivity
 * opens a shareable page, and that the same list loads as TrendsFragment. It also checks that the
 * full-size picture screen sizes its image and closes on a tap. Each test waits on the main looper
 * until Backend's data has arrived.
 */
package com.evvalio.lvying.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvalio.lvying.MainActivity;
import com.evvalio.lvying.R;
import com.evvalio.lvying.bean.TrendsBean;
import com.evvalio.lvying.testing.Backend;
import com.evvalio.lvying.utils.DisplayUtil;
import com.evvalio.lvying.view.AboutUsActivity;
import com.evvalio.lvying.view.ContentWebViewActivity;
import com.evvalio.lvying.view.ImageDetialActivity;
import com.evvalio.lvying.view.adapter.GoodsListAdapter;
import com.evvalio.lvying.view.fragment.MainFragment;
import com.evvalio.lvying.view.fragment.TrendsFragment;
import com.evvalio.lvying.widget.easyrecyclerview.EasyRecyclerView;
import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 10: the news list (MainFragment, which no screen hosts: here MainActivity's frame), the
 * trends list (AboutUsActivity, TrendsFragment) opening the shared page, a picture full size.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // Fresco decodes pictures into reused bitmaps
public class NewsTrendsTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    @Test
    public void newsListUnderItsBannerOpensAnArticle() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // commitNow adds the fragment synchronously, so rv_goods can be found on the next line.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.frame_content, MainFragment.newInstance()).commitNow();
        RecyclerView list = main.findViewById(R.id.rv_goods);
        ((GoodsListAdapter) list.getAdapter()).setSourceType(GoodsListAdapter.SOURCE_TYPE_MAIN);
        // Row 0 is the banner, then the 5 seeded news.
        Ui.waitUntil("news", () -> Ui.count(list) == 6);
        assertEquals(GoodsListAdapter.TYPE_BANNER, list.getAdapter().getItemViewType(0));
        // Waits until rows are laid out as child views, not only counted by the adapter, so child
        // 1 exists.
        Ui.waitUntil("rows", () -> list.getChildCount() > 1);
        // Child 0 is the banner, so child 1 is the first news row.
        View first = list.getChildAt(1);
        assertEquals("西湖景区推出旅拍服务", ((TextView) first.findViewById(R.id.tv_title)).getText().toString());
        Ui.click(first);
        // The article page gets the news body in "info" and its author in "author".
        Intent article = Ui.started(main, ContentWebViewActivity.class);
        assertEquals("游客可在景区扫码领取旅拍模板。", article.getStringExtra("info"));
        assertEquals("小编", article.getStringExtra("author"));
    }

    @Test
    public void trendsOpenTheSharedPage() {
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        RecyclerView list = ((EasyRecyclerView) about.findViewById(R.id.rv_trends)).getRecyclerView();
        // Both conditions are needed: 6 data items, and row views laid out so child 1 can be
        // clicked.
        Ui.waitUntil("trends", () -> Ui.items(list).getCount() == 6 && list.getChildCount() > 1);
        // This screen hides the QR frame.
        assertEquals(View.GONE, about.findViewById(R.id.frg_trends_qr).getVisibility());
        // Taken before the click so the page's extras can be compared with the row's own data.
        TrendsBean newest = (TrendsBean) Ui.items(list).getItem(1);
        Ui.click(list.getChildAt(1));
        Intent page = Ui.started(about, ContentWebViewActivity.class);
        assertTrue(page.getBooleanExtra("share", false));
        assertEquals(newest.getPreviemVideo(), page.getStringExtra("url"));
        // The share title is the name with HTML quote entities turned into plain quotes, e.g.
        // "&ldquo;Lake&rdquo;" becomes "\"Lake\"".
        assertEquals(newest.getName().replace("&ldquo;", "\"").replace("&rdquo;", "\""), page.getStringExtra("share_title"));
        Ui.click(about.findViewById(R.id.iv_back));
        // The back icon finishes the screen.
        assertTrue(about.isFinishing());

        // The same list as a fragment page.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Hosts TrendsFragment in MainActivity's frame to check that it loads the same 6 items
        // there.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.frame_content, TrendsFragment.newInstance()).commitNow();
        RecyclerView trends = ((EasyRecyclerView) main.findViewById(R.id.rv_trends)).getRecyclerView();
        Ui.waitUntil("trends page", () -> Ui.items(trends).getCount() == 6);
    }

    @Test
    public void aPictureFullSizeClosesOnATap() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImageDetialActivity.startActivity(main, Backend.url("/cdn/img/news-1.png"));
        // Ui.open builds the activity from the intent main recorded, since Robolectric does not
        // start it by itself.
        ImageDetialActivity picture = Ui.open(main, ImageDetialActivity.class);
        SimpleDraweeView image = picture.findViewById(R.id.iv_img);
        // The activity sets the image's height to the screen width.
        assertEquals(DisplayUtil.getScreenWidth(picture), image.getLayoutParams().height);
        // Decoding the picture needs the native graphics mode set on the class.
        Ui.waitUntil("picture", () -> image.getHierarchy().hasImage());
        Ui.click(image);
        assertTrue(picture.isFinishing());
    }
}
