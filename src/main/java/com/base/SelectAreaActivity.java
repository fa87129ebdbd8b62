/*
 * Lets the user pick a province, city and zone from a cascading menu and returns the choice to the
 * caller. The starting values come from MyApplication's current-location fields. The province list
 * is read through DBhelper and handed, with those values, to the menu fragment. Each pick from the
 * menu updates the three fields and the title line. The option button sends them back as "prov",
 * "city" and "zone" extras with RESULT_OK.
 */
package com.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bean.Area;
import com.taldelor.MyApplication;
import com.zenrovex.football.R;

import java.util.ArrayList;

public class SelectAreaActivity extends BaseActivity {

    Button menu_option;
    TextView txt_title;
    LinearLayout liner;
    private DBhelper dBhelper;
    ArrayList<Area> provinceList;
    private CascadingMenuFragment cascadingMenuFragment = null;
    /**
     * Hold the current selection; they start from the application's location and are overwritten
     * by each menu pick.
     */
    String Prov,City,Zone;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_area);
        initView();
    }
    private void initView() {
        this.Prov=MyApplication.myCurrentProv;
        this.City=MyApplication.myCurrentCity;
        this.Zone= MyApplication.myCurrentZone;
        txt_title=(TextView)findViewById(R.id.txt_title);
        menu_option=(Button)findViewById(R.id.menu_option);
        liner=(LinearLayout)findViewById(R.id.liner);
        dBhelper=new DBhelper(this);

        // Must be loaded before showFragmentMenu, which passes this list to the fragment.
        provinceList = dBhelper.getProvince();
        menu_option.setOnClickListener(this);
        initData();
        showFragmentMenu();

    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.menu_option:
                Intent data = new Intent();
                data.putExtra("prov", Prov);
                data.putExtra("city", City);
                data.putExtra("zone", Zone);
                // The caller receives whatever was last picked, or the starting location if
                // nothing was picked.
                setResult(RESULT_OK, data);
                SelectAreaActivity.this.finish();
                break;
        }
    }

    /**
     * Toggles the menu. With no fragment held, it creates one, fills it, puts it in the container
     * and shows it. Otherwise it removes the fragment, hides the container and clears the field,
     * so a second call closes what the first opened. initView calls it once, so the screen opens
     * with the menu shown.
     */
    public void showFragmentMenu() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.short_menu_pop_in, R.anim.short_menu_pop_out);

        if(cascadingMenuFragment==null){
            cascadingMenuFragment= CascadingMenuFragment.getInstance();
            cascadingMenuFragment.setMenuItems(provinceList,Prov,City,Zone);
            cascadingMenuFragment.setMenuViewOnSelectListener(new NMCascadingMenuViewOnSelectListener());
            fragmentTransaction.replace(R.id.liner, cascadingMenuFragment);
            liner.setVisibility(View.VISIBLE);
        }else{
            fragmentTransaction.remove(cascadingMenuFragment);
            liner.setVisibility(View.GONE);
            cascadingMenuFragment=null;
        }
        fragmentTransaction.commit();

    }
    class NMCascadingMenuViewOnSelectListener implements CascadingMenuViewOnSelectListener{

        @Override
        public void getValue(Area area) {
            Prov=area.getProv();
            City=area.getCity();
            Zone=area.getName();
            initData();
        }

    }
    private void initData() {
        txt_title.setText("当前位置:"+Prov+" , "+City+" , "+Zone);
    }
}
