/*
 * Binds QingyinghuiVideoActivity's player and text views by id and forwards clicks on the more
 * button, the achievements text, back and share to its single onClick, which switches on the view
 * id. Each click listener is a ButterKnife debouncing listener, so a quick burst of taps is
 * handled once. The four clicked views are kept in fields only so that unbind can detach their
 * listeners.
 */
package com.evvalio.lvying.view.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.jzvd.MyJZVideoPlayerStandard;

import com.evvalio.lvying.R;

public class QingyinghuiVideoActivity_ViewBinding implements Unbinder {
    private QingyinghuiVideoActivity target;

    private View btnMoreView;

    private View keyAchievementsView;

    private View backView;

    private View shareView;

    /**
     * Uses the window's decor view as the root, so ids are searched across the whole activity
     * layout.
     */
    public QingyinghuiVideoActivity_ViewBinding(QingyinghuiVideoActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public QingyinghuiVideoActivity_ViewBinding(final QingyinghuiVideoActivity target, View source) {
        this.target = target;

        View view;
        // The required lookups throw IllegalStateException with the quoted description when a view
        // is absent or has the wrong type, so layout and fields must match.
        target.videoView = Utils.findRequiredViewAsType(source, R.id.video, "field 'videoView'", MyJZVideoPlayerStandard.class);
        view = Utils.findRequiredView(source, R.id.act_tmp_more, "field 'btnMore' and method 'onClick'");
        target.btnMore = Utils.castView(view, R.id.act_tmp_more, "field 'btnMore'", TextView.class);
        btnMoreView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.parent = Utils.findRequiredView(source, R.id.parent, "field 'parent'");
        target.tv_chineseName = Utils.findRequiredViewAsType(source, R.id.tv_chineseName, "field 'tv_chineseName'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tv_keyAchievements, "field 'tv_keyAchievements' and method 'onClick'");
        target.tv_keyAchievements = Utils.castView(view, R.id.tv_keyAchievements, "field 'tv_keyAchievements'", TextView.class);
        keyAchievementsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.tv_nationality = Utils.findRequiredViewAsType(source, R.id.tv_nationality, "field 'tv_nationality'", TextView.class);
        target.tv_graduateSchool = Utils.findRequiredViewAsType(source, R.id.tv_graduateSchool, "field 'tv_graduateSchool'", TextView.class);
        target.tv_birthday = Utils.findRequiredViewAsType(source, R.id.tv_birthday, "field 'tv_birthday'", TextView.class);
        target.tv_characterExperience = Utils.findRequiredViewAsType(source, R.id.tv_characterExperience, "field 'tv_characterExperience'", TextView.class);
        // Back and share have no fields in the activity, so only their click handling is wired and
        // the views are kept for unbind.
        view = Utils.findRequiredView(source, R.id.iv_back, "method 'onClick'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_share, "method 'onClick'");
        shareView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    /**
     * Nulling the activity's view fields drops its references to the layout, and removing the four
     * listeners stops clicks reaching an unbound activity. Because target is cleared first, a
     * second call throws IllegalStateException.
     */
    @Override
    public void unbind() {
        QingyinghuiVideoActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.videoView = null;
        target.btnMore = null;
        target.parent = null;
        target.tv_chineseName = null;
        target.tv_keyAchievements = null;
        target.tv_nationality = null;
        target.tv_graduateSchool = null;
        target.tv_birthday = null;
        target.tv_characterExperience = null;

        btnMoreView.setOnClickListener(null);
        btnMoreView = null;
        keyAchievementsView.setOnClickListener(null);
        keyAchievementsView = null;
        backView.setOnClickListener(null);
        backView = null;
        shareView.setOnClickListener(null);
        shareView = null;
    }
}
