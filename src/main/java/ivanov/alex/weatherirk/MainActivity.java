/*
 * Shows current weather, a twelve-hour table and week, month and year minimum and maximum
 * temperatures from one station, with ad banners, behind a navigation drawer. startMenuAndData
 * builds the drawer, hides both data panels, sets a seasonal background and, when online, prints
 * the time and starts an asynchronous download through WGetJsonFromUrl. parseJsonResponse takes
 * the response text and fills the views and the shared minmax arrays and plurl. fillMinMaxBlock
 * and myBannerClick read that state later, so they show real data only after a parse has run.
 * Server timestamps are read in msk_time and shown in nvk_time.
 */
package ivanov.alex.weatherirk;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.navigation.NavigationView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    //Часовые пояса для привязки
    public String msk_time = "GMT+3";
    /**
     * Together with msk_time, each server timestamp is parsed as GMT+3 and reformatted in GMT+8,
     * so a record stamped 10:30 is shown as 15:30.
     */
    public String nvk_time = "GMT+8";

    //--------------------
    private DrawerLayout dl;
    /**
     * Connects the drawer to the action bar home button, and onOptionsItemSelected asks it first.
     */
    private ActionBarDrawerToggle drawerToggle;
    private NavigationView nv;
    //---------------------------------------
    //Объевления рекламы
    public ImageView ivmybanner;
    /**
     * Looked up and loaded only when the first advertising record is active.
     */
    private AdView mAdView;
    //Реклама между страницами
    InterstitialAd mInterstitialAd;
    //Ссылка INTENT на рекламную компанию
    public String plurl;
    //----------------------------------------------------------------------------------------------
    //Переменные хранения номера элементов массива последовательности например: 1 3 6 9 12 хранится в transitionIndex1,2,3,4,5 (11 и 12)
    int hourChangeCount;
    /**
     * Each slot holds the history index i at which record i and record i+1 fall in different GMT+8
     * hours, in the order the changes are found. Slots that are never set stay at their int
     * default of 0.
     */
    int transitionIndex1;
    int transitionIndex2;
    int transitionIndex3;
    int transitionIndex4;
    int transitionIndex5;
    int transitionIndex6;
    int transitionIndex7;
    int transitionIndex8;
    int transitionIndex9;
    int transitionIndex10;
    int transitionIndex11;
    int transitionIndex12;

    //-----------------------------------------------------------------------------------
    String MenuTitle = "Погода онлайн";
    /**
     * Ad unit id given to each new InterstitialAd in reklama_mezh_stranic.
     */
    String ReklamaMezhPage = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

    //Переменные для данных
    String urldt;

    //Массивы и переменные для формирования блока max min t для экономии памяти таким образом
    String[] minmax_interval = new String[3];
    /**
     * These arrays are indexed 0 for week, 1 for month and 2 for year, matching the argument
     * fillMinMaxBlock gets from the drawer items.
     */
    String[] minmax_dtmin = new String[3];
    /**
     * Values are already rounded by minmax_t_obr but are stored as double, so a -12.4 reading is
     * shown as "-12.0".
     */
    double[] minmax_t_min = new double[3];
    String[] minmax_dtmax = new String[3];
    double[] minmax_t_max = new double[3];
    double[] minmax_t_sred = new double[3];
    String[] minmax_dtactual = new String[3];

    //Процедуры и функции выполняемые при старте или появлении
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before startMenuAndData, because that method looks up drawer and
        // panel views in it.
        setContentView(R.layout.activity_main);
        startMenuAndData();

        // Hidden until parseJsonResponse finds an active record other than the first one.
        ivmybanner = (ImageView) findViewById(R.id.immybanner);
        ivmybanner.setVisibility(View.INVISIBLE);
    }

    //Отображение баннера
    public void showMyBanner(String urlimg, ImageView ivmybanner) {
        new ReklamaBannerLoad(urlimg, ivmybanner).execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // A true result means the toggle handled the home button by opening or closing the drawer,
        // and any other item falls through to the default handling.
        if (drawerToggle.onOptionsItemSelected(item)) {

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void show12hours() {
        // The min-max panel and the twelve-hour panel occupy the same area, so one is hidden
        // before the other is shown.
        RelativeLayout relminmax;       //Скрываем минимаксы
        relminmax = (RelativeLayout) findViewById(R.id.relminmax);
        relminmax.setVisibility(View.INVISIBLE);

        RelativeLayout relhour;       //Показываем 12 часов
        relhour = (RelativeLayout) findViewById(R.id.rel12hour);
        relhour.setVisibility(View.VISIBLE);

    }

    public void notShow12hours() {
        RelativeLayout relhour;       //Прячем 12 часов
        relhour = (RelativeLayout) findViewById(R.id.rel12hour);
        relhour.setVisibility(View.INVISIBLE);
    }


    protected boolean isOnline() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // Any non-null active network entry counts as online, and its connection state is not
        // checked.
        if (networkInfo != null) {
            return true;
        } else {
            return false;
        }
    }

    //Перезагрузка экрана и данных
    public void appupdate() {
        // Re-inflating drops every filled view, so startup reruns in full, including a new
        // download. ivmybanner must be looked up again because the old view is gone.
        setContentView(R.layout.activity_main);
        startMenuAndData();

        ivmybanner = (ImageView) findViewById(R.id.immybanner);
        ivmybanner.setVisibility(View.INVISIBLE);
    }

    //Назначаем фоновую картинку
    public void setImageDt() {
        Calendar calendar = Calendar.getInstance();   // создаем экземпляр текущего времени
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd"); // создаем экземпляр формата даты
        SimpleDateFormat dateYFormat = new SimpleDateFormat("yyyy"); // создаем экземпляр формата года
        String strDate = dateFormat.format(calendar.getTime());      // формируем строку даты
        String strDateY = dateYFormat.format(calendar.getTime());      // формируем строку даты (Год)

        // Encoding dates as yyyyMMdd integers makes season checks plain numeric comparisons. For
        // example, 15 March of year Y becomes Y0315, which is at least Y0301 and below Y0601, so
        // spring is chosen.
        int int_today = Integer.valueOf(strDate);

        //Формируем границы дат Весна, Лето ,Осень, Зима
        Integer int_winterstart = Integer.valueOf(strDateY + "1201");
        // All bounds use the current year, so winter is covered by two checks: December 1 to 31,
        // and any day before March 1.
        Integer int_sprstart = Integer.valueOf(strDateY + "0301");
        Integer int_summstart = Integer.valueOf(strDateY + "0601");
        Integer int_autstart = Integer.valueOf(strDateY + "0901");
        Integer int_winterstartend = Integer.valueOf(strDateY + "1231");

        //ЗИМА :ЗИМА Текущая
        if ((int_today >= int_winterstart) && (int_today <= int_winterstartend)) {

            // Branch for December days.
            RelativeLayout relmain;
            relmain = (RelativeLayout) findViewById(R.id.mainwindow);
            relmain.setBackgroundResource(R.drawable.winmain);
        }

        //ЗИМА : ЗИМА Следующая
        if (int_today < int_sprstart) {

            // Branch for January and February, which fall before the current year's spring bound.
            RelativeLayout relmain;
            relmain = (RelativeLayout) findViewById(R.id.mainwindow);
            relmain.setBackgroundResource(R.drawable.winmain);
        }

        //ВЕСНА
        if ((int_today >= int_sprstart) & (int_today < int_summstart)) {

            RelativeLayout relmain;
            relmain = (RelativeLayout) findViewById(R.id.mainwindow);
            relmain.setBackgroundResource(R.drawable.sprmain);
        }

        //ЛЕТО
        if ((int_today >= int_summstart) & (int_today < int_autstart)) {

            RelativeLayout relmain;
            relmain = (RelativeLayout) findViewById(R.id.mainwindow);
            relmain.setBackgroundResource(R.drawable.sunmain);
        }

        //ОСЕНЬ
        if ((int_today >= int_autstart) & (int_today < int_winterstart)) {

            // Covers September 1 up to the day before December 1.
            RelativeLayout relmain;
            relmain = (RelativeLayout) findViewById(R.id.mainwindow);
            relmain.setBackgroundResource(R.drawable.autmain);
        }
    }

    public void getDataFromInternet(String url) {
        // The task receives this activity and runs the download asynchronously, so this call
        // returns at once.
        new WGetJsonFromUrl(this).execute(url);

    }


    public void curtime() {
        try {
            //Текущая дата и время
            Calendar calendar = Calendar.getInstance();   // создаем экземпляр текущего времени
            SimpleDateFormat dateFormat1 = new SimpleDateFormat("HH:mm"); // создаем экземпляр формата даты

            // The current time is printed in nvk_time, e.g. 14:05 on a GMT+3 device shows 19:05.
            java.util.Date dt = calendar.getTime();  // формируем дату
            dateFormat1.setTimeZone(TimeZone.getTimeZone(nvk_time));
            String nv_dt_info = dateFormat1.format(dt);

            TextView tv;
            tv = (TextView) findViewById(R.id.curdt);
            tv.setText(nv_dt_info);

        } catch (Exception ex) {
            // A failure here only logs, and the clock view keeps its previous text.
            ex.printStackTrace();
        }
    }

    // Показать таблицу--------------------------
    public void stat12(View view) {

        // The View argument is unused, and the call only switches panels.
        show12hours();
    }


    private void hideMenuItem(Integer item_name) {
        NavigationView navigationView = (NavigationView) findViewById(R.id.nv);
        Menu nav_Menu = navigationView.getMenu();
        // Hiding removes the entry from the drawer for this layout instance. A reload through
        // appupdate inflates a fresh menu with every item visible again.
        nav_Menu.findItem(item_name).setVisible(false);

    }


    public void parseJsonResponse(String jsdata, Integer getw) {

        // Keeps everything after the first colon, so "data:{...}" becomes "{...}". With no colon,
        // indexOf gives -1 and the whole string is kept.
        String json = jsdata.substring(jsdata.indexOf(":") + 1);
        //Главный объект (подумал на +1  для () , но оказалось так)
        try {
            // Any JSONException from here on skips every remaining step, leaving later views
            // unfilled.
            JSONObject jsonmain = new JSONObject(json);

            //Получаем таблицу controls
            JSONArray jsoncontrols = new JSONArray(jsonmain.getString("1weather_station_irk_control"));
            //Получаем объект controls 0
            JSONObject controlsobject = jsoncontrols.getJSONObject(0);

            // A flag value of 0 hides the matching drawer item. Any other value leaves the item as
            // it is.
            int c12hour = controlsobject.getInt("12hour");
            int cweek = controlsobject.getInt("week");
            int cmonth = controlsobject.getInt("month");
            int cyear = controlsobject.getInt("year");

            if (c12hour == 0) {
                hideMenuItem(R.id.mn_12hour);
            }
            if (cweek == 0) {
                hideMenuItem(R.id.mn_week);
            }
            if (cmonth == 0) {
                hideMenuItem(R.id.mn_month);
            }
            if (cyear == 0) {
                hideMenuItem(R.id.mn_year);
            }

            //---------------------------------------------------------

            //Получаем таблицу рекламы в JSON объект
            JSONArray jsonreklama = new JSONArray(jsonmain.getString("1weather_station_irk_reklama"));

            //Цикл переборки рекламы для выбора активной
            for (int i = 0; i < jsonreklama.length(); i++) {

                // Every active record is handled in array order. Index 0 loads the AdMob banner
                // and any other index shows the own banner, so with several active own records the
                // last one's plurl and image are the ones kept.
                JSONObject objreklama = jsonreklama.getJSONObject(i);

                int active_record = objreklama.getInt("active");

                if (active_record == 1) {
                    //Запись с индексом 0 - баннер AdMob, остальные - собственный баннер
                    if (i == 0) {
                        displayBanner();

                    } else {
                        ivmybanner.setVisibility(View.VISIBLE);
                        // myBannerClick reads this value when the user taps the own banner.
                        plurl = objreklama.getString("plurl");
                        this.showMyBanner(objreklama.getString("imurl"), ivmybanner);

                    }
                }
            }

            //---------------------------------------------------------
            //Получаем таблицу analyze в JSON объект
            JSONArray jsonanalyze = new JSONArray(jsonmain.getString("1weather_station_analyze_irk"));

            //Цикл переборки
            //Простая временная хитрость для того чтоб не заморачиваться пусть замещается всегда elementy 0-1-2
            //Массив строк под каждый день цикл к индексу минимальный максималный - заполнение пооценки
            for (int i = 0; i < 3; i++) {
                // Exactly the first three analyze records are read, in fixed week, month, year
                // order. A shorter array throws JSONException and the history section is never
                // reached.
                JSONObject anobj = jsonanalyze.getJSONObject(i);
                if (i == 0) {
                    minmax_interval[i] = "неделю:";
                }
                if (i == 1) {
                    minmax_interval[i] = "месяц:";
                }
                if (i == 2) {
                    minmax_interval[i] = "год:";
                }

                minmax_dtmin[i] = minmax_dt_obr(anobj.getString("dtmin"));
                // tmin arrives as a string and is parsed with Double.valueOf before rounding. A
                // non-numeric value throws NumberFormatException, which the JSONException catch
                // does not handle.
                minmax_t_min[i] = minmax_t_obr(Double.valueOf(anobj.getString("tmin")));

                minmax_dtmax[i] = minmax_dt_obr(anobj.getString("dtmax"));
                minmax_t_max[i] = minmax_t_obr(Double.valueOf(anobj.getString("tmax")));

                minmax_t_sred[i] = minmax_t_obr(Double.valueOf(anobj.getString("tsred")));
                // The dtizm time goes through the same GMT+3 to GMT+8 reformatting as the min and
                // max times.
                minmax_dtactual[i] = minmax_dt_obr(anobj.getString("dtizm"));


            }


            //---------------------------------------------------------
            //Получаем таблицу history в JSON объект

            JSONArray jsonhistory = new JSONArray(jsonmain.getString("1weather_station_irk"));


            //---------------Текущая температура (первая запись)-----------------------------------
            JSONObject jobj1 = jsonhistory.getJSONObject(0);
            // The first history record is treated as the current reading.
            String curtempstr = jobj1.getString("temp").toString();

            // The float is rounded to a whole number, so "-3.6" gives Math.round(-3.6f) = -4 and
            // the text "-4°C".
            String temperature = String.valueOf(Math.round(Float.valueOf(curtempstr))) + "°C";

            TextView maintemp;
            maintemp = (TextView) findViewById(R.id.maintemp);
            maintemp.setText(temperature);

            // Reset on each parse so slot filling starts again from transitionIndex1. The index
            // fields themselves keep any values from an earlier parse until they are overwritten.
            hourChangeCount = 0;
            // Compares each record's GMT+8 hour with that of the next record, for indices 0 to 98
            // and their successors 1 to 99.
            for (int i = 0; i < 99; i++) {


                String dt_data_str;
                try {
                    JSONObject jobjs = jsonhistory.getJSONObject(i);
                    dt_data_str = jobjs.getString("dt").toString();

                    SimpleDateFormat sdf;
                    java.util.Date transdate;

                    sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    sdf.setTimeZone(TimeZone.getTimeZone(msk_time));
                    // A timestamp that does not match yyyy-MM-dd HH:mm:ss throws ParseException,
                    // handled by the catch below, which only logs.
                    transdate = sdf.parse(dt_data_str);

                    SimpleDateFormat hourtec = new SimpleDateFormat("HH");
                    hourtec.setTimeZone(TimeZone.getTimeZone(nvk_time));
                    String hdt = hourtec.format(transdate);


                    //Теперь проверим следующую дату с текущей и при переходе будем фиксировать номера JSONобъекта
                    //----------------------------------------------Next DT--------------

                    try {
                        //--------------- Проверяем следующий объект ---------------------------
                        jobjs = jsonhistory.getJSONObject(i + 1);
                        dt_data_str = jobjs.getString("dt").toString();

                        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        sdf.setTimeZone(TimeZone.getTimeZone(msk_time));
                        transdate = sdf.parse(dt_data_str);

                        SimpleDateFormat hourtec2 = new SimpleDateFormat("HH");
                        hourtec2.setTimeZone(TimeZone.getTimeZone(nvk_time));
                        String hdt1 = hourtec2.format(transdate);
                        //---------------Ищем переход на новый час---------------------------

                        if (Integer.valueOf(hdt) != Integer.valueOf(hdt1)) {

                            //фиксируем счетчик

                            if (hourChangeCount == 0) {
                                // hourChangeCount selects the slot. After twelve transitions the
                                // counter keeps growing, but no further slot is written.
                                transitionIndex1 = i;

                            }
                            if (hourChangeCount == 1) {
                                transitionIndex2 = i;
                            }

                            if (hourChangeCount == 2) {
                                transitionIndex3 = i;
                            }
                            if (hourChangeCount == 3) {
                                transitionIndex4 = i;
                            }

                            if (hourChangeCount == 4) {
                                transitionIndex5 = i;

                            }
                            if (hourChangeCount == 5) {
                                transitionIndex6 = i;

                            }
                            if (hourChangeCount == 6) {
                                transitionIndex7 = i;

                            }
                            if (hourChangeCount == 7) {
                                transitionIndex8 = i;

                            }
                            if (hourChangeCount == 8) {
                                transitionIndex9 = i;

                            }
                            if (hourChangeCount == 9) {
                                transitionIndex10 = i;

                            }
                            if (hourChangeCount == 10) {
                                transitionIndex11 = i;

                            }
                            if (hourChangeCount == 11) {
                                transitionIndex12 = i;

                            }

                            // Counts every hour change found, including those beyond the twelfth
                            // slot.
                            hourChangeCount = hourChangeCount + 1;

                        }

                        //-----------------------------------------


                        //Пока не выходим только отслеживаем.
                    } catch (ParseException pc) {
                        // A bad date in the next record only logs, and the scan moves on to the
                        // next i.
                        pc.printStackTrace();
                    }
                } catch (ParseException pc) {
                    pc.printStackTrace();
                }

            }


            //Подиводим нуги транзакции выборки

            //*************************************************************************** Заполняем 12 часов************
            // With fewer than twelve hour changes, unset slots still point at an earlier index, so
            // those rows repeat an earlier record.
            jobj1 = jsonhistory.getJSONObject(transitionIndex1);

            // Each row shows the hour and temperature of the last record before an hour change, in
            // the order the changes were found.
            HourFromBaseConvert(jobj1.getString("dt").toString(), R.id.h1);
            TempToHour12Show(jobj1.getString("temp").toString(), R.id.t1);
            //*************************************************************************************

            jobj1 = jsonhistory.getJSONObject(transitionIndex2);
            HourFromBaseConvert(jobj1.getString("dt").toString(), R.id.h2);
            TempToHour12Show(jobj1.getString("temp").toString(), R.id.t2);

            //*************************************************************************************

            jobj1 = jsonhistory.getJSONObject(transitionIndex3);
            HourFromBaseConvert(jobj1.getString("dt").toString(), R.id.h3);
            TempToHour12Show(jobj1.getString("temp").toString(), R.id.t3);

            //**************************************************************************************
            jobj1 = jsonhistory.getJSONObject(transitionIndex4);
            HourFromBaseConvert(jobj1.getString("dt").toString(), R.id.h4);
            TempToHour12Show(jobj1.getString("temp").toString(), R.id.t4);

            //*************************************************************************************
            jobj1 = jsonhistory.getJSONObject(transitionIndex5);
            HourFromBaseConvert(jobj1.getString("dt").toString(), R.id.h5);
            TempToHour12Show(jobj1.getString("temp").toString(), R.id.t5);

            //**************************************************************************************
            jobj1 = jsonhistory.getJSONObject(transitionIndex6);
            HourFromBaseConvert(jobj1.getString("dt").toString(), R.id.h6);
            TempToHour12Show(jobj1.getString("temp").toString(), R.id.t6);

            //*************************************************************************************
            jobj1 = jsonhistory.getJSONObject(transitionIndex7);
            HourFromBaseConvert(jobj1.getString("dt").toString(), R.id.h7);
            TempToHour12Show(jobj1.getString("temp").toString(), R.id.t7);

            //*******************************************************************
            jobj1 = jsonhistory.getJSONObject(transitionIndex8);
            HourFromBaseConvert(jobj1.getString("dt").toString(), R.id.h8);
            TempToHour12Show(jobj1.getString("temp").toString(), R.id.t8);

            //********************************************************************
            jobj1 = jsonhistory.getJSONObject(transitionIndex9);
            HourFromBaseConvert(jobj1.getString("dt").toString(), R.id.h9);
            TempToHour12Show(jobj1.getString("temp").toString(), R.id.t9);


            //********************************************************************

            jobj1 = jsonhistory.getJSONObject(transitionIndex10);
            HourFromBaseConvert(jobj1.getString("dt").toString(), R.id.h10);
            TempToHour12Show(jobj1.getString("temp").toString(), R.id.t10);

            //********************************************************************
            jobj1 = jsonhistory.getJSONObject(transitionIndex11);
            HourFromBaseConvert(jobj1.getString("dt").toString(), R.id.h11);
            TempToHour12Show(jobj1.getString("temp").toString(), R.id.t11);

            //**********************************************************************
            jobj1 = jsonhistory.getJSONObject(transitionIndex12);
            HourFromBaseConvert(jobj1.getString("dt").toString(), R.id.h12);
            // The twelfth row uses the twelfth change found, or the leftover value when fewer
            // changes exist.
            TempToHour12Show(jobj1.getString("temp").toString(), R.id.t12);

            //********************************************************************


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Converts one server timestamp to its GMT+8 hour and writes it to the given view as, for
     * example, "15:00  " with two trailing spaces. Any failure leaves the view's text unchanged.
     */
    public void HourFromBaseConvert(String dt_data_str, Integer idtextview) {
        try {
            SimpleDateFormat sdf;
            java.util.Date transdate;

            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            sdf.setTimeZone(TimeZone.getTimeZone(msk_time));
            transdate = sdf.parse(dt_data_str);

            SimpleDateFormat hourtec = new SimpleDateFormat("HH");
            hourtec.setTimeZone(TimeZone.getTimeZone(nvk_time));
            String hdt = hourtec.format(transdate);

            if (hdt.length() == 1) {
                hdt = "0" + hdt;
            }

            hdt = hdt + ":00  ";
            TextView dt;
            dt = (TextView) findViewById(idtextview);
            dt.setText(hdt);

        } catch (Exception pcx) {
        }
    }

    /**
     * Rounds the temperature to the nearest whole number, so "12.5" shows as "13°C". Text that is
     * not a number leaves the view unchanged.
     */
    public void TempToHour12Show(String temp_str, Integer itxtview) {

        try {
            String temperature = String.valueOf(Math.round(Float.valueOf(temp_str))) + "°C";
            TextView maintemp;
            maintemp = (TextView) findViewById(itxtview);
            maintemp.setText(temperature);
        } catch (Exception pcx) {
        }
    }

    /**
     * On success, returns the time moved from GMT+3 to GMT+8 in dd.MM.yyyy HH:mm form. On any
     * failure, returns the input string unchanged.
     */
    public String minmax_dt_obr(String dt_str) {
        try {
            SimpleDateFormat sdf;
            java.util.Date transdate;

            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            sdf.setTimeZone(TimeZone.getTimeZone(msk_time));
            transdate = sdf.parse(dt_str);

            SimpleDateFormat hourtec = new SimpleDateFormat("dd.MM.yyyy HH:mm");
            hourtec.setTimeZone(TimeZone.getTimeZone(nvk_time));
            dt_str = hourtec.format(transdate);
        } catch (Exception pcx) {
        }

        return dt_str;
    }


    /**
     * Math.round rounds half up, so 2.5 gives 3 and -2.5 gives -2. The caller stores the Integer
     * into a double array, which widens it back to a double.
     */
    public Integer minmax_t_obr(double t_value) {

        return (int) Math.round(t_value);
    }




    /**
     * numobj must be 0, 1 or 2, or the array reads throw. Before any parse, the date views show
     * "null" and the temperature views show "0.0".
     */
    public void fillMinMaxBlock(Integer numobj) {

        RelativeLayout relhour;       //Скрываем 12 часов
        relhour = (RelativeLayout) findViewById(R.id.rel12hour);
        relhour.setVisibility(View.INVISIBLE);

        TextView tm;
        tm = (TextView) findViewById(R.id.minmax_head_interval);
        tm.setText(minmax_interval[numobj]);

        tm = (TextView) findViewById(R.id.minmax_dt_min);
        tm.setText(minmax_dtmin[numobj]);
        tm = (TextView) findViewById(R.id.minmax_t_min);
        tm.setText(String.valueOf(minmax_t_min[numobj]));

        tm = (TextView) findViewById(R.id.minmax_dt_max);
        tm.setText(minmax_dtmax[numobj]);
        tm = (TextView) findViewById(R.id.minmax_t_max);
        tm.setText(String.valueOf(minmax_t_max[numobj]));

        tm = (TextView) findViewById(R.id.minmax_t_sred);
        tm.setText(String.valueOf(minmax_t_sred[numobj]));

        RelativeLayout relminmax;       //Показываем минимакс
        relminmax = (RelativeLayout) findViewById(R.id.relminmax);
        relminmax.setVisibility(View.VISIBLE);


    }

    /**
     * Steps run in a fixed order: drawer setup, panel hiding, background, and only then the
     * network check and download.
     */
    public void startMenuAndData() {

        //спрятать минимакс блок
        RelativeLayout relminmax;
        relminmax = (RelativeLayout) findViewById(R.id.relminmax);
        relminmax.setVisibility(View.INVISIBLE);
        //Подготовка меню-----------------------------------------------------
        dl = (DrawerLayout) findViewById(R.id.activity_main);
        drawerToggle = new ActionBarDrawerToggle(MainActivity.this, dl, R.string.Open, R.string.Close);

        //Обслуживание раскрытия меню
        dl.addDrawerListener(drawerToggle);
        // Aligns the toggle icon with the drawer's current open or closed state.
        drawerToggle.syncState();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        //-------------------------------------------------------------------

        //*** ЗАГОЛОВОК ВЕРХА ****************-------------
        getSupportActionBar().setTitle(MenuTitle);

        //*****ОТСЛЕЖИВАНИЕ НАЖАТИЯ НА ЭЛЕМЕНТЫ МЕНЮ********-------------------

        nv = (NavigationView) findViewById(R.id.nv);
        // Each data page item first requests an interstitial ad, then switches the panel and
        // closes the drawer. The update and exit items skip the ad. Returning true marks the item
        // as handled.
        nv.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem item) {

                        int id = item.getItemId();

                        if (id == R.id.mn_12hour) {
                            reklama_mezh_stranic();
                            show12hours();
                            dl.closeDrawers();
                        }

                        if (id == R.id.mn_week) {
                            reklama_mezh_stranic();
                            fillMinMaxBlock(0);
                            dl.closeDrawers();
                        }

                        if (id == R.id.mn_month) {
                            reklama_mezh_stranic();
                            fillMinMaxBlock(1);
                            dl.closeDrawers();
                        }

                        if (id == R.id.mn_year) {
                            reklama_mezh_stranic();
                            fillMinMaxBlock(2);
                            dl.closeDrawers();
                        }

                        if (id == R.id.mn_update) {

                            appupdate();
                            dl.closeDrawers();
                        }

                        if (id == R.id.mn_exit) {
                            // finish only schedules the activity's end, so the drawer is still
                            // closed afterward.
                            finish();
                            dl.closeDrawers();
                        }


                        return true;
                    }
                }
        );

        notShow12hours();
        setImageDt();

        // Offline, a toast is shown and the activity closes after 5000 ms, giving the message time
        // to be seen. No download or clock update happens in this case.
        if (!isOnline()) {
            Toast.makeText(getApplicationContext(), "Нет соединения с сетью интернет!", Toast.LENGTH_LONG).show();

            //Подготовка выхода после вывода сообщения

            Handler h = new Handler();
            final Runnable r = new Runnable() {
                public void run() {
                    finish();
                }
            };

            h.postDelayed(r, 5000);
        } else {
            curtime();
            //Получаем данные из сети-----------------
            urldt = "https://weather-server.example/weather/js_get_irk.php?tbl=1,2,3,4";
            // The download runs only on the online branch, so the data views stay empty otherwise.
            getDataFromInternet(urldt);
        }


    }


    //Реклама между страницами *********************************************************------------
    public void reklama_mezh_stranic() {
        // A new interstitial is created for each navigation, replacing the previous one.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(ReklamaMezhPage);

        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);


        // The listener shows the ad as soon as it finishes loading.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                displayInterstitial();
            }
        });
    }


    public void displayInterstitial() {
        // Shows the ad only if loading has completed.
        if (mInterstitialAd.isLoaded()) {

            mInterstitialAd.show();
        }
    }

    public void displayBanner() {

        // Used when the first advertising record is active.
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    //реагирование на нажатие на баннер РЕКЛАМА
    public void myBannerClick(View view) {


        //Предусматреваем возможность обноавления програмы
        if (!plurl.contains(".standarturl123321")) {

            if (plurl.contains("plm123321")) {
                // plurl is overwritten in place, so the following check sees the shortened value.
                plurl = plurl.substring(plurl.indexOf(":") + 1);
                //Интент открытия рынка приложений
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + plurl)));
                } catch (Exception anfe) {
                    //Интент открытия сайта рекламной компании с полученным идентификатором рекламной компании
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + plurl)));

                }
            }
            // Runs after the previous check, on plurl as it stands at that point.
            if (plurl.contains("saits123321")) {
                plurl = plurl.substring(plurl.indexOf(":") + 1);

                //Интент открытия сайта рекламной компании с полученным идентификатором рекламной компании
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(plurl)));
                } catch (Exception anfe) {

                }

            }
        }


        //Предусматреваем возможность обноавления програмы
        appupdate();


    }

}
