/*
 * Shows one order, fetched by id through PriceHistoryPresenter, as a list, and can render that
 * list into a PNG file. The order id arrives as the KEY_ID extra. The presenter answers through
 * onSucceedLoadInfo, which stores the order and passes its items to NoteAdapter. The picture
 * button calls createPic, which works only after an order has loaded and the list has been laid
 * out.
 */
package com.evvalio.lvying.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvalio.lvying.R;
import com.evvalio.lvying.bean.OrderInfo;
import com.evvalio.lvying.bean.OrderItem;
import com.evvalio.lvying.presenter.BasePresenter;
import com.evvalio.lvying.presenter.PriceHistoryPresenter;
import com.evvalio.lvying.utils.ToastUtils;
import com.evvalio.lvying.view.adapter.NoteAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * One order as a note (head, products, totals). "生成图片" saves the note as a PNG picture.
 */
public class NoteActivity extends BaseActivity {
    public static final String KEY_ID = "ID";

    RecyclerView recyclerView;
    NoteAdapter adapter;
    PriceHistoryPresenter presenter;
    OrderInfo order;

    public static void startActivity(Context context, String orderId) {
        Intent intent = new Intent(context, NoteActivity.class);
        intent.putExtra(KEY_ID, orderId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_note);
        setCenterTitle(R.string.order_note);
        recyclerView = findViewById(R.id.recycleview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new NoteAdapter(this);
        recyclerView.setAdapter(adapter);
        findViewById(R.id.btn_create_pic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createPic();
            }
        });
        presenter = new PriceHistoryPresenter(this);
        presenter.loadPriceInfo(getStringExtra(KEY_ID));
    }

    public void onSucceedLoadInfo(OrderInfo order) {
        if (order == null) {
            return;
        }
        this.order = order;
        // A null item list becomes an empty one, so the adapter still receives the order itself.
        adapter.setDatas(order.tOrderItems != null ? order.tOrderItems : new ArrayList<OrderItem>(), order);
    }

    /**
     * Draws the note as laid out on screen into Pictures/note_&lt;orderSn&gt;.png of the app's files.
     */
    File createPic() {
        // A width or height of zero means the list has not been laid out yet, and no bitmap of
        // that size can be made, so nothing is saved and null is returned.
        if (order == null || recyclerView.getWidth() == 0 || recyclerView.getHeight() == 0) {
            return null;
        }
        // The bitmap is the size of the visible list, so only the rows drawn on screen appear in
        // the picture.
        Bitmap bitmap = Bitmap.createBitmap(recyclerView.getWidth(), recyclerView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The background is filled first so that transparent parts of the rows come out white in
        // the PNG.
        canvas.drawColor(Color.WHITE);
        recyclerView.draw(canvas);
        // The same orderSn always gives the same file name, and FileOutputStream truncates an
        // existing file, so saving again replaces the earlier picture.
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "note_" + order.orderSn + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            ToastUtils.show(e.getMessage());
            return null;
        } finally {
            // The bitmap is freed whether or not the write succeeded, because it is not needed
            // after compressing.
            bitmap.recycle();
        }
        // The toast shows the full path of the written file.
        ToastUtils.show(getString(R.string.note_saved, file.getPath()));
        return file;
    }

    @Override
    public BasePresenter getPresenter() {
        return presenter;
    }

    @Override
    public boolean canBack() {
        return true;
    }
}
