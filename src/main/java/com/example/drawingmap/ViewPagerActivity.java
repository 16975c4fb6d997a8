/*
 * Shows a four-page introduction in a ViewPager2 with a page counter. The Next button records in
 * "localData" preferences that the first run is done and closes the screen. Back is disabled, so
 * the button is the only way out.
 */
package com.example.drawingmap;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.example.drawingmap.RecyclerView.ViewPagerAdapter;

public class ViewPagerActivity extends AppCompatActivity {

    TextView pageNumber;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewpager);
        ViewPager2 viewPager = findViewById(R.id.starter_viewpager);
        pageNumber = findViewById(R.id.viewpager_number);
        // The order of these layouts is the page order; the counter text and the check for
        // position 3 assume exactly four pages.
        viewPager.setAdapter(new ViewPagerAdapter(new int[]{R.layout.viewpager_1, R.layout.viewpager_2, R.layout.viewpager_3, R.layout.viewpager_4}));
        final Button nextBtn = findViewById(R.id.viewpager_next_btn);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences preferences = getSharedPreferences("localData", MODE_PRIVATE);
                // commit writes the flag synchronously, so it is saved before finish closes the
                // screen.
                preferences.edit().putBoolean("firstExecute", false).commit();
                finish();
            }
        });
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                pageNumber.setText(String.valueOf(position+1)+"/4" );
                // Position 3 is the last page; once shown, the button stays visible even after
                // paging back.
                if(position == 3){
                    nextBtn.setVisibility(View.VISIBLE);
                }
            }
        });

    }
    /**
     * The empty body ignores Back, so the introduction cannot be skipped without the Next button.
     */
    @Override
    public void onBackPressed() {

    }
}
