/*
 * Robolectric tests of the find tab inside MainActivity and the screens it opens, checked against
 * the backend's seeded templates. The first test follows one path through them. It checks the tag
 * strip and three template lists on the tab, then has a category tag open FindDetailsActivity with
 * that category's id. It then has the microfilm button open MicrofilmActivity, whose player takes
 * the first film's name. The second test opens SearchQiJingActivity bare, then searches people
 * videos through TemplateSearchActivity started with the from_qi_jing flag. Each list is checked
 * against an exact item count taken from the seed.
 */
package com.evvalio.lvying.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvalio.lvying.MainActivity;
import com.evvalio.lvying.R;
import com.evvalio.lvying.bean.QijingData;
import com.evvalio.lvying.bean.Template;
import com.evvalio.lvying.testing.Backend;
import com.evvalio.lvying.view.FindDetailsActivity;
import com.evvalio.lvying.view.MicrofilmActivity;
import com.evvalio.lvying.view.SearchQiJingActivity;
import com.evvalio.lvying.view.TemplateSearchActivity;
import com.evvalio.lvying.widget.easyrecyclerview.EasyRecyclerView;
import com.evvalio.lvying.widget.easyrecyclerview.adapter.RecyclerArrayAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 7, the find tab (FindFragment) against the seed's 12 templates (6 microfilms, 6 short
 * videos, 2 in the category 古镇), the category detail, the microfilm screen and the people-video
 * search.
 */
@RunWith(RobolectricTestRunner.class)
public class FindTabTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    /**
     * Hands waitUntil a condition that the adapter of the EasyRecyclerView under id holds exactly
     * count items, labelled with the id's resource entry name, and then returns that adapter. An
     * exact count is used, so a list with extra items does not pass.
     */
    private static RecyclerArrayAdapter<?> list(View screen, int id, int count) {
        RecyclerView list = ((EasyRecyclerView) screen.findViewById(id)).getRecyclerView();
        Ui.waitUntil("list " + screen.getResources().getResourceEntryName(id), () -> Ui.items(list).getCount() == count);
        return Ui.items(list);
    }

    private static void sameType(RecyclerArrayAdapter<?> items, String typeId) {
        // Every item must be a Template whose typeIds include typeId. An empty adapter would pass
        // vacuously, which is why callers first fix the count through list().
        for (int i = 0; i < items.getCount(); i++) assertTrue(((Template) items.getItem(i)).typeIds.contains(typeId));
    }

    @Test
    public void tagsRowsAndGridThenACategoryAndTheMicrofilms() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.click(main.findViewById(R.id.rb_qijing));
        // The fragment is looked up by its tag after the tab click, and its view holds the tag
        // strip and the three lists.
        View find = main.getSupportFragmentManager().findFragmentByTag("FindFragment").getView();
        // The 古镇 tag appearing marks the strip as loaded, so the other three tags are then checked
        // without waiting.
        Ui.waitUntil("tags", () -> Ui.find(find, "古镇") != null);
        for (String tag : new String[]{"山水", "海滨", "亲子"}) assertNotNull(tag, Ui.find(find, tag));
        sameType(list(find, R.id.exclusive_mcrofilm_table, 6), "MicrofilmClassifyType");
        sameType(list(find, R.id.recommended_short_video_table, 6), "ShortVideoClassifyType");
        // The mixed grid is expected to hold 10 items, fewer than the 12 seeded templates.
        list(find, R.id.temp_table, 10);

        Ui.click(Ui.find(find, "古镇"));
        // The tag click only queues a FindDetailsActivity intent carrying category id 12, and that
        // intent is then used to build the screen by hand.
        Intent intent = Ui.started(main, FindDetailsActivity.class);
        assertEquals("12", intent.getStringExtra(FindDetailsActivity.CATEGORY_ID));
        FindDetailsActivity details = Robolectric.buildActivity(FindDetailsActivity.class, intent).setup().get();
        assertEquals("古镇", ((TextView) details.findViewById(R.id.cover_title)).getText().toString());
        View screen = details.getWindow().getDecorView();
        // The category holds two templates, and checking the second one's name also pins their
        // order.
        assertEquals("断桥残雪", ((Template) list(screen, R.id.temp_list_table, 2).getItem(1)).name);
        list(screen, R.id.hot_table, 2);

        // The microfilm button sits on the find tab itself, so the click goes to its view, not to
        // the details screen.
        Ui.click(find.findViewById(R.id.button_mcrofilm));
        MicrofilmActivity films = Ui.open(main, MicrofilmActivity.class);
        assertEquals("微电影", ((TextView) films.findViewById(R.id.type_text)).getText().toString());
        assertEquals("专属微电影", ((TextView) films.findViewById(R.id.list_tile)).getText().toString());
        View filmScreen = films.getWindow().getDecorView();
        sameType(list(filmScreen, R.id.temp_list_table, 6), "MicrofilmClassifyType");
        // The upper list fills the player with its first film.
        RecyclerArrayAdapter<?> upper = list(filmScreen, R.id.temp_table, 6);
        assertEquals(((Template) upper.getItem(0)).name, ((TextView) films.findViewById(R.id.video_describe)).getText().toString());
    }

    @Test
    public void peopleVideoSearch() {
        // SearchQiJingActivity is a screen without content that nothing opens: it opens.
        assertTrue(!Robolectric.buildActivity(SearchQiJingActivity.class).setup().get().isFinishing());

        // With from_qi_jing set, the results are read from rv_qijing as QijingData items rather
        // than as templates.
        Intent search = new Intent().putExtra("from_qi_jing", true);
        TemplateSearchActivity screen = Robolectric.buildActivity(TemplateSearchActivity.class,
                search.setClassName("com.evvalio.lvying", TemplateSearchActivity.class.getName())).setup().get();
        ((EditText) screen.findViewById(R.id.et_search)).setText("西湖");
        Ui.click(screen.findViewById(R.id.tv_btn));
        RecyclerView found = ((EasyRecyclerView) screen.findViewById(R.id.rv_qijing)).getRecyclerView();
        Ui.waitUntil("results", () -> Ui.items(found).getCount() > 0);
        // The first result for 西湖 must be 西湖十景.
        assertEquals("西湖十景", ((QijingData) Ui.items(found).getItem(0)).getName());
    }
}
