/*
 * Plays a lesson's audio while showing its timed lyric lines in a list, highlighting and scrolling
 * to the line whose timestamp is just behind the playback position. onCreate runs initialize to
 * read the intent extras, wire listeners and create the AudioPlayer, then reloadLyrics parses the
 * lyric resource on a worker thread. Results come back as messages to the handler on the UI
 * thread: 200 or 109 from the parse, then 100, which binds the adapter, sizes the seek bar and
 * loads the audio. The player also reports completion and position to the same handler. A settings
 * dialog saves preferences through PrefsHelper and posts message 8 to reapply them, and a ringing
 * call or unplugged headphones pause playback.
 */
package com.privetia.primary.lang;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.download.AppConfig;
import app.download.PrefsHelper;

import com.privetia.primary.BaseActivity;
import com.privetia.primary.HomeGroupActivity;
import com.privetia.primary.R;
import com.privetia.primary.common.MyPlaySeekbar;
import com.privetia.primary.common.MyTextView;
import com.privetia.primary.explain.ExplainTabActivity;
import com.privetia.primary.practice.PracticeActivity;

import media.AudioPlayer;
import resource.RawLoader;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class PlayerLangActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Caches a row's three views in the row's tag, so recycled rows in getView skip the
     * findViewById lookups.
     */
    static class ViewHolder {
        ImageView background;
        MyTextView titleView;
        MyTextView noteView;
    }
    /**
     * Its maximum is set from the last parsed timestamp when loading finishes, and its progress
     * follows each position message.
     */
    private MyPlaySeekbar seekBar;
    private ListView listView;
    private ArrayList<String> lines;  //歌词
    /**
     * Start time in milliseconds of each parsed line, at the same index as lines; filled on the
     * worker thread by parseLyricFile and read by item clicks and position updates.
     */
    private ArrayList<Integer> timestamps;
    private ImageView playButton;

    private ImageView settingsButton;
    private AudioPlayer player;
    /**
     * The play button's tag holds one of these two values: "play" means audio is stopped or paused
     * and a tap starts it, "pause" means it is playing.
     */
    public String playTag = "play";
    public String pauseTag = "pause";
    private String audioPath;
    /**
     * Index of the highlighted row; reset to 0 on every load and moved by position messages.
     */
    private int currentIndex;
    private int termIndex;
    private int unitIndex;
    private int explainRawId;
    private String unitName;
    private int rawTextId;
    private boolean havePractice;
    private int termAddValue;
    private PhoneCallListener callListener = new PhoneCallListener();
    //监听耳机事件，断开耳机自动暂停
    private BroadcastReceiver noisyReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                pausePlayer();
            }
        }
    };
    /**
     * Records whether audio was playing when the settings dialog opened, so cancelling or applying
     * the settings can resume it.
     */
    private boolean wasPlaying;
    View container;
    private boolean nightMode;



    private LyricAdapter adapter;
    /**
     * Row background colour, filled by applyThemeColors before any row exists, together with the
     * normal and highlight text colours below.
     */
    private int bgColor = 0;
    private int highlightColor;
    private int lineTextColor;
    @Override
    protected void onResume() {
        super.onResume();

    }
    /**
     * Toggled by the title spinner; when false, getView shows only the line text and hides the
     * note view.
     */
    private boolean showTranslation = true;
    /**
     * Set true by getView once it renders a line that has both a note and a translation, and never
     * reset; position updates then scroll three rows ahead instead of one when translations are
     * hidden.
     */
    private boolean hasNotes = false;

    private void onLyricsChanged() {
    }
    /**
     * Paired with the unregisterReceiver call in onDestroy.
     */
    private void registerNoisyReceiver() {
        IntentFilter filter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);

        registerReceiver(noisyReceiver, filter);

    }

    /**
     * Picks day or night colours from the saved night-mode flag and paints the container; it runs
     * in initialize before the adapter is created, because getView reads these colours.
     */
    private void applyThemeColors() {
        nightMode = PrefsHelper.isNightMode(this);
        container = findViewById(R.id.play_layout);
        if (nightMode) {
            bgColor = getResources().getColor(R.color.dialog_line_night);
            lineTextColor = getResources().getColor(R.color.lang_line_night);
            highlightColor = getResources().getColor(R.color.dialog_msg_night);
            container.setBackgroundColor(getResources().getColor(R.color.lang_container_night));
        } else {
            bgColor = getResources().getColor(R.color.theme_line_color);
            lineTextColor = getResources().getColor(R.color.lang_line_day);
            highlightColor = getResources().getColor(R.color.lang_highlight_day);
            container.setBackgroundColor(getResources().getColor(R.color.lang_container_day));
        }
    }

    /**
     * Saves the play state, pauses, and builds the dialog with each radio group preset from saved
     * preferences; OK writes every group back and posts message 8, while Cancel changes nothing
     * and only resumes.
     */
    private void showSettingsDialog() {
        // The pause tag is shown only while audio plays, so the tag tells whether to resume after
        // the dialog closes.
        if(playButton.getTag().toString().equals(pauseTag))
            this.wasPlaying=true;
        else
            this.wasPlaying=false;
        pausePlayer();
        final View contentView=getLayoutInflater().inflate(R.layout.layout_dialog, null);
        final Dialog dialog = new Dialog(this.context, R.style.MyDialog);
        Button btnCancel = (Button) contentView.findViewById(R.id.btn_cancel);
        Button btnOk = (Button) contentView.findViewById(R.id.btn_ok);
        TextView labelFontSize = (TextView)contentView.findViewById(R.id.label_font_size);
        TextView labelPlayOrder=(TextView)contentView.findViewById(R.id.label_play_oder);
        btnCancel.setTypeface(typeface);
        btnOk.setTypeface(typeface);
        labelFontSize.setTypeface(typeface);
        labelPlayOrder.setTypeface(typeface);

        View linear=contentView.findViewById(R.id.linear_loop_mode);
        View header=contentView.findViewById(R.id.dialog_header_line);
        ImageView spliter=(ImageView)contentView.findViewById(R.id.dialog_spliter);
        if(nightMode){
            if(linear!=null)linear.setBackgroundResource(R.drawable.dialog_content_night);
            if(header!=null)header.setBackgroundColor(context.getResources().getColor(R.color.white_text_color_shadow));
            btnCancel.setBackgroundResource(R.drawable.blue_rounded_night);
            btnOk.setBackgroundResource(R.drawable.blue_rounded_night);
            if(spliter!=null)spliter.setBackgroundColor(context.getResources().getColor(R.color.dialog_line_night));
        }else{
            if(linear!=null)linear.setBackgroundResource(R.drawable.dialog_content);
            if(header!=null)header.setBackgroundColor(context.getResources().getColor(R.color.lightGray_color));
            btnCancel.setBackgroundResource(R.drawable.blue_rounded);
            btnOk.setBackgroundResource(R.drawable.blue_rounded);
            if(spliter!=null)spliter.setBackgroundColor(context.getResources().getColor(R.color.theme_line_color));
        }

        int fontSize= PrefsHelper.getFontSize(this);


        RadioButton radioFS14=(RadioButton)contentView.findViewById(R.id.radio_font_size_14);
        RadioButton radioFS16=(RadioButton)contentView.findViewById(R.id.radio_font_size_16);
        RadioButton radioFS18=(RadioButton)contentView.findViewById(R.id.radio_font_size_18);
        RadioButton radioFS20=(RadioButton)contentView.findViewById(R.id.radio_font_size_20);

        RadioButton radioOrderPause=(RadioButton)contentView.findViewById(R.id.radio_play_order_pause);
        RadioButton radioOrderLoop=(RadioButton)contentView.findViewById(R.id.radio_play_order_loop);

        radioFS14.setTypeface(typeface);
        radioFS16.setTypeface(typeface);
        radioFS18.setTypeface(typeface);
        radioFS20.setTypeface(typeface);

        radioOrderPause.setTypeface(typeface);
        radioOrderLoop.setTypeface(typeface);


        RadioButton fontButton = null;
        // A saved size of 14, 16 or 18 checks the matching button; any other value checks the 20
        // button.
        switch (fontSize){
            case 14:
                fontButton=(RadioButton)contentView.findViewById(R.id.radio_font_size_14);
                break;

            case 16:
                fontButton=(RadioButton)contentView.findViewById(R.id.radio_font_size_16);
                break;
            case 18:
                fontButton=(RadioButton)contentView.findViewById(R.id.radio_font_size_18);
                break;
            default:
                fontButton=(RadioButton)contentView.findViewById(R.id.radio_font_size_20);
                break;
        }
        fontButton.setChecked(true);

        //设置播放顺序选择框
        int loopMode = PrefsHelper.getPlayMode(this.context);
        RadioButton orderButton = null;
        // Play mode 0 checks the pause option and 1 the loop option.
        switch (loopMode) {
            case 0:
                orderButton = (RadioButton) contentView.findViewById(R.id.radio_play_order_pause);
                break;
            case 1:
                orderButton = (RadioButton) contentView.findViewById(R.id.radio_play_order_loop);
                break;
        }

        orderButton.setChecked(true);

        RadioButton loopButton = null;
        // The same local is reused for the loop mode: 0 checks no-loop and 1 checks loop-one.
        loopMode=PrefsHelper.getLoopMode(this.context);
        switch(loopMode){
            case 0:
                loopButton=(RadioButton)contentView.findViewById(R.id.btnNoLoop);
                break;


            case 1:
                loopButton=(RadioButton)contentView.findViewById(R.id.btnLoopOne);
                break;
        }
        loopButton.setChecked(true);
        RadioButton timerButton= null;
        int timerMinutes=PrefsHelper.getTimerMinutes(this.context);
        // Timer values -1, 10, 20 and 30 map to the four buttons of this group; any other value
        // checks the same button as 30.
        switch(timerMinutes){
            case -1:
                timerButton=(RadioButton)contentView.findViewById(R.id.radio_spacing_compact);
                break;
            case 10:
                timerButton=(RadioButton)contentView.findViewById(R.id.radio_spacing_condense);
                break;
            case 20:
                timerButton=(RadioButton)contentView.findViewById(R.id.radio_spacing_normal);
                break;
            case 30:
                timerButton=(RadioButton)contentView.findViewById(R.id.radio_spacing_wide);
                break;
            default:
                timerButton=(RadioButton)contentView.findViewById(R.id.radio_spacing_wide);
                break;

        }
        timerButton.setChecked(true);
        // Reads the checked button of each group and saves its code; font size is stored as an
        // index from 0 to 3, one per button.
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                RadioGroup groupPlayOrder=(RadioGroup)contentView.findViewById(R.id.group_play_order);
                switch (groupPlayOrder.getCheckedRadioButtonId())
                {
                    case R.id.radio_play_order_pause:
                        PrefsHelper.setPlayMode(PlayerLangActivity.this.context,0);
                        break;
                    case R.id.radio_play_order_loop:
                        PrefsHelper.setPlayMode(PlayerLangActivity.this.context,1);
                        break;
                }

                RadioGroup groupFontSize=(RadioGroup)contentView.findViewById(R.id.group_font_size);
                switch (groupFontSize.getCheckedRadioButtonId())
                {
                    case R.id.radio_font_size_14:
                        PrefsHelper.setFontSize(context, 0);
                        break;
                    case R.id.radio_font_size_16:
                        PrefsHelper.setFontSize(context, 1);
                        break;
                    case R.id.radio_font_size_18:
                        PrefsHelper.setFontSize(context, 2);
                        break;
                    case R.id.radio_font_size_20:
                        PrefsHelper.setFontSize(context, 3);
                        break;
                }


                RadioGroup groupLoopMode=(RadioGroup)contentView.findViewById(R.id.group_loop_mode);
                switch (groupLoopMode.getCheckedRadioButtonId())
                {
                    case R.id.btnNoLoop:
                        PrefsHelper.setLoopMode(context, 0);
                        // The looping flag is also pushed to the current player so it takes effect
                        // without reloading the audio.
                        player.setLooping(false);
                        break;
                    case R.id.btnLoopOne:
                        PrefsHelper.setLoopMode(context, 1);
                        player.setLooping(true);
                        break;
                }


                RadioGroup groupTimer=(RadioGroup)contentView.findViewById(R.id.group_line_spacing);
                switch (groupTimer.getCheckedRadioButtonId())
                {
                    case R.id.radio_spacing_compact:
                        PrefsHelper.setTimerMinutes(context,-1);
                        break;
                    case R.id.radio_spacing_condense:
                        PrefsHelper.setTimerMinutes(context,10);
                        break;
                    case R.id.radio_spacing_normal:
                        PrefsHelper.setTimerMinutes(context,20);
                        break;
                    case R.id.radio_spacing_wide:
                        PrefsHelper.setTimerMinutes(context,30);
                        break;
                }
                // Message 8 is handled on the UI thread after the dialog closes: it reloads font
                // settings, redraws rows and resumes if wasPlaying is set.
                dialog.cancel();
                handler.sendEmptyMessage(8);
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel leaves every preference unchanged and only restores the earlier play
                // state.
                dialog.cancel();
                if(wasPlaying){

                    startPlayback();
                }
            }
        });
        dialog.setContentView(contentView);
        dialog.show();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_lang);
        // initialize must run first, since loading reads rawTextId and the messages it posts use
        // the adapter, seek bar and player set up there.
        initialize();
        reloadLyrics();
    }
    @Override
    protected void onDestroy() {
        // Releases the player and unregisters the receiver and the call listener registered in
        // initialize, so none of them outlives the activity.
        if(player!=null)
            player.release();
        if(noisyReceiver!=null)
            unregisterReceiver(noisyReceiver);
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(callListener, PhoneStateListener.LISTEN_NONE);
        super.onDestroy();
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    /**
     * Pauses before leaving so the audio stops while the explanation screen is open, then passes
     * term, unit, unit name and explanation resource id.
     */
    public void openExplainTab(){
        pausePlayer();
        Bundle extras=new Bundle();
        extras.putInt(AppConfig.keyTermIndex,this.termIndex);  //学期编号
        extras.putInt(AppConfig.keyUnitIndex,this.unitIndex);   //单元编号
        extras.putString(AppConfig.keyUnitName,this.unitName);
        extras.putInt(AppConfig.keyExplainRawId,this.explainRawId); //解析资源ID
        openActivity(extras, ExplainTabActivity.class,false);
    }
    /**
     * Pauses playback, then opens practice for the same term and unit.
     */
    public void openPractice(){
        pausePlayer();
        Bundle extras=new Bundle();
        extras.putInt(AppConfig.keyTermIndex,this.termIndex);  //学期编号
        extras.putInt(AppConfig.keyUnitIndex,this.unitIndex);   //单元编号
        openActivity(extras, PracticeActivity.class,false);
    }
    /**
     * Routes all five controls to onClick, which tells them apart by view id.
     */
    public void setClickListeners() {
        playButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        findViewById(R.id.titleIcon).setOnClickListener(this);
        findViewById(R.id.imgPractice).setOnClickListener(this);
        findViewById(R.id.titleSpinner).setOnClickListener(this);
    }

    /**
     * Tapping a row seeks to that row's timestamp; seekTo starts half a second earlier.
     */
    public void bindItemClick(ListView listView){
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, int pos, long id) {
                seekTo(timestamps.get(pos));
            }
        });
    }

    /**
     * getExtras returns null when the intent carries no extras, and the first getInt would then
     * throw, so callers must always pass extras.
     */
    public void initialize() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        TelephonyManager mgr = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        // The call listener is registered before the player is created; pausePlayer therefore
        // returns early while player is still null.
        mgr.listen(callListener, PhoneStateListener.LISTEN_CALL_STATE);
        registerNoisyReceiver();
        this.playButton = (ImageView) findViewById(R.id.imgPlay);
        this.settingsButton = (ImageView) this
                .findViewById(R.id.imgSettings);
        listView=(ListView)this.findViewById(R.id.listLyric);
        // Colours must be set before the adapter below renders any row.
        this.applyThemeColors();
        this.timestamps=new ArrayList<Integer>();
        this.lines=new ArrayList<String>();
        seekBar=(MyPlaySeekbar)this.findViewById(R.id.play_seekbar);

        Bundle extras=this.getIntent().getExtras();
        this.termIndex=extras.getInt(AppConfig.keyTermIndex);  //学期编号
        this.unitIndex=extras.getInt(AppConfig.keyUnitIndex);   //单元编号
        this.unitName=extras.getString(AppConfig.keyUnitName);
        String wordMp3Path = this.getIntent().getExtras().getString(AppConfig.keyWordMp3Path);    //音频文件位置

        showTranslation= PrefsHelper.isShowTranslation(context);
        onLyricsChanged();
        // A file at the base path plus blankText is preferred when it exists; otherwise the base
        // path plus mp3Suffix is used.
        File text = new File(wordMp3Path+AppConfig.blankText);
        if(text.exists())
            this.audioPath=wordMp3Path+AppConfig.blankText;
        else
            this.audioPath=wordMp3Path+AppConfig.mp3Suffix;
        this.rawTextId=extras.getInt(AppConfig.keyRawTextId);  //歌词资源ID
        this.explainRawId=extras.getInt(AppConfig.keyExplainRawId);//解析资源ID

        this.termAddValue=extras.getInt("termAddValue");
        this.havePractice=extras.getBoolean(AppConfig.keyHavePractice);
        // Created here but attached to the list only when message 100 arrives.
        this.adapter=new LyricAdapter();

        // The player reports completion and position through this activity's handler.
        this.player=new AudioPlayer(this,handler);
        // Sets the tag to play so the first tap on the button starts playback.
        this.showPlayIcon();
        this.setupTitleBar(this.unitName);
        this.setClickListeners();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }
    public void onListLoaded(){

    }
    /**
     * Resets the highlight, shows a progress message and parses on a worker thread; message 100 is
     * posted after the parse returns, so it queues behind the 200 or 109 message the parse sent.
     */
    public void loadLyrics()
    {
        currentIndex=0;
        showProgressMessage("文件读取中，请稍候...");
        new Thread(new Runnable(){

            @Override
            public void run() {
                loadInBackground();
                handler.obtainMessage(100).sendToTarget();
            }

        }).start();
    }
    public void reloadLyrics(){
        loadLyrics();
    }
    //在后台加载歌词文件
    public void loadInBackground(){
        this.parseLyricFile();
    }
    /**
     * Runs on the worker thread. Timestamps go straight into the shared list, while the text lines
     * are collected in a local list handed to the UI thread in message 200; a null byte array
     * sends 109 instead.
     */
    public void parseLyricFile(){
        ArrayList<String> lines=new ArrayList<String>();
        if(this.timestamps!=null)
            this.timestamps.clear();
        RawLoader loader=new RawLoader("aaa");
        byte[] data=loader.loadBytes(this.rawTextId,this);

        Message message=null;
        if (data==null)
        {
            message=handler.obtainMessage(109);
        }
        else
        {
            InputStream is=new ByteArrayInputStream(data);

            InputStreamReader ir=null;
            try {
                // UTF-8 is a charset every Java platform must support, so this catch does not run
                // in practice.
                ir=new InputStreamReader(is,"utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            BufferedReader br=new BufferedReader(ir);
            String line=null;
            try {
                String time;
                int s,e;
                while ((line=br.readLine())!=null)
                {
                    // Only lines longer than six characters whose first bracket pair holds a
                    // "mm:ss.xx" time are parsed, so blank or very short lines and tags such as
                    // [ti:...] are skipped.
                    if(line.length()>6 && line.matches("[^\\[\\]]*\\[\\d+:\\d+\\.\\d+\\].*")) {
                        // Example: "[01:02.50]Hello[a][b]" gives the time "01:02.50" and the
                        // stored line "Hello[a][b]"; brackets after the first pair are split later
                        // by getView.
                        s = line.indexOf("[");
                        e = line.indexOf("]");
                        time = line.substring(s + 1, e);
                        timestamps.add(this.parseTimestamp(time));
                        line = line.substring(e + 1).trim();
                        lines.add(line);
                    }
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            try {
                br.close();
                ir.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            message=handler.obtainMessage(200,lines);
        }
        message.sendToTarget();
    }
    /**
     * Tag and icon are always changed together, since onClick and the settings dialog read the tag
     * to know the play state.
     */
    public void showPauseIcon(){
        this.playButton.setTag(this.pauseTag);
        this.playButton.setImageResource(R.drawable.pause_white);
    }
    public void showPlayIcon(){
        this.playButton.setTag(this.playTag);
        this.playButton.setImageResource(R.drawable.play_white);
    }
    /**
     * Starts 500 ms before the requested time and clamps at zero: 2000 seeks to 1500, 300 seeks to
     * 0.
     */
    public void seekTo(int time)
    {
        showPauseIcon();
        time=time-500;
        if(time<0)
            time=0;
        this.player.seekTo(time);

    }
    /**
     * Returns without change while player is null, which happens if a call or unplug event arrives
     * before initialize creates it.
     */
    public void pausePlayer()
    {
        if(this.player==null)
            return;
        showPlayIcon();
        player.pause();

    }
    public void startPlayback()
    {
        showPauseIcon();
        player.play();
    }
    /**
     * Loads the audio with looping on only when the saved loop mode is 1; it is called from
     * message 100 after the list is bound.
     */
    public void playFile()
    {

        boolean looping=PrefsHelper.getLoopMode(this.context)==1;
        player.load(this.audioPath,looping);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.imgPlay:
                // The tag, not the player, decides the action: play starts audio, anything else
                // pauses.
                if(playButton.getTag().toString().equals(playTag))
                    startPlayback();
                else
                    pausePlayer();
                break;

            case R.id.titleIcon:
                openExplainTab();
                break;
            case R.id.imgPractice:
                openPractice();
                break;
            case R.id.imgSettings:
                showSettingsDialog();
                break;
            case R.id.titleSpinner:
                this.showTranslation=!this.showTranslation;
                onLyricsChanged();
                // Keeps the first visible row, because showing or hiding notes changes row heights
                // and the refresh could otherwise shift the list.
                int pos=listView.getFirstVisiblePosition();
                adapter.notifyDataSetChanged();
                listView.setSelection(pos);
                break;
            default:
                break;
        }
    }
    public void bindAdapter(ListView listView){
        listView.setAdapter(adapter);
        this.bindItemClick(listView);
    }
    //解析时间字符串转化为毫秒
    public int parseTimestamp(String value){
        // Example: "01:02.50" gives m=1, s=2, ft=50, so 60000+2000+500-300 = 62200 ms; the
        // fraction counts as hundredths, and the result is 300 ms earlier than the written time.
        int i1=value.indexOf(":");
        int i2=value.indexOf(".");
        int m=Integer.valueOf(value.substring(0,i1));
        int s=Integer.valueOf(value.substring(i1+1,i2));
        int ft=Integer.valueOf(value.substring(i2+1));
        int time=m*60*1000+s*1000+ft*10 -300;
        return time;
    }

    /**
     * Created during field initialisation on the UI thread, so its messages are handled on that
     * thread's looper.
     */
    Handler handler=new Handler(){
        public void dispatchMessage(Message msg){

            super.dispatchMessage(msg);
        }
        public void handleMessage(Message msg){

            switch(msg.what)
            {
                //列表加载完成
                case 100:
                    dismissProgress();
                    onListLoaded();
                    // With no parsed lines the seek bar is left unchanged; otherwise its maximum
                    // is the last timestamp plus 10 s, e.g. 62200 gives 72200.
                    if(timestamps.size()>0) {
                        seekBar.setMax(timestamps.get(timestamps.size()-1)+10000);
                        seekBar.setProgress(0);
                    }
                    // The adapter is attached only now and the audio is loaded afterwards, so rows
                    // exist before the first position update.
                    bindAdapter(listView);
                    playFile();
                    break;
                //歌词读取失败
                case 109:
                    dismissProgress();
                    // The stored error text is shown in a dialog only when it is longer than two
                    // characters; otherwise a short toast is shown.
                    String error=HomeGroupActivity.lastLoadError;
                    if(error!=null&&error.length()>2)
                        showConfirmDialog("加载失败:\n"+HomeGroupActivity.lastLoadError,"我知道了");
                    else
                        showToast("加载失败");
                    break;
                //歌词解析完成
                case 200:
                    if(lines.size()>0)
                        lines.clear();
                    // Replaces the list with the one built on the worker thread; the adapter then
                    // redraws from it.
                    if(msg.obj!=null)
                        lines=(ArrayList<String>)msg.obj;
                    adapter.notifyDataSetChanged();
                    break;
                //播放完成
                case AudioPlayer.MSG_COMPLETE:
                    // Loop mode 0 only resets the button icon; mode 1 scrolls to the top and
                    // restarts playback.
                    int mode=PrefsHelper.getLoopMode(context);

                    if(mode==0)
                        showPlayIcon();
                    else if(mode==1){
                        listView.setSelection(0);//重新开始时，加载第一行
                        startPlayback();
                        showToast("重新开始循环播放");
                    }
                    break;
                //播放进度更新
                case AudioPlayer.MSG_POSITION:
                    int time= (Integer) msg.obj;
                    seekBar.setProgress(time);
                    // Every line whose timestamp is 0 to 1000 ms behind the position qualifies,
                    // and the last one wins: at 62500 with stamps 62200 and 62400, the index of
                    // 62400 is highlighted.
                    for(int i=0;i<timestamps.size();i++){
                        int delta=time-timestamps.get(i);
                        if(delta>=0&&delta<=1000){

                            currentIndex=i;
                            adapter.notifyDataSetChanged();
                            if(currentIndex==0)
                                listView.setSelection(0);
                            // Scrolls only once the highlighted line reaches the last visible row,
                            // one row ahead normally or three when notes exist but translations
                            // are hidden.
                            if(listView!=null && currentIndex>=listView.getLastVisiblePosition()){
                                if(listView!=null)
                                if(!hasNotes||showTranslation){
                                    listView.smoothScrollToPosition(currentIndex+1);
                                }else
                                    listView.smoothScrollToPosition(currentIndex+3);
                            }
                        }
                    }
                    break;

                //设置已更改
                case 8:
                    loadFontSettings();
                    adapter.notifyDataSetChanged();
                    if(wasPlaying)
                        startPlayback();
                    break;
                case 110:
                    dismissProgress();
                    loadFontSettings();
                    break;

                default:
                    break;
            }
        }
    };

    //歌词列表适配器
    class LyricAdapter extends BaseAdapter{
        /**
         * Reports zero rows while lines is null.
         */
        public int getCount() {
            if(lines==null)
                return 0;
            else
                return lines.size();
        }
        @Override
        public Object getItem(int i) {
            return null;
        }
        @Override
        public long getItemId(int i) {
            return 0;
        }
        /**
         * The text before the first "[" is the title; between the first and last "[" is the note
         * and after the last "[" the translation, e.g. "Hi[a][b]" gives title "Hi", note "a]" and
         * translation "b]".
         */
        @Override
        public View getView(int pos, View view, ViewGroup group) {
            ViewHolder holder=null;
            if (view==null){
                holder=new ViewHolder();
                LayoutInflater inflater = getLayoutInflater();
                view = inflater.inflate(R.layout.list_item_lang_player, group, false);
                view.setTag(holder);
                holder.titleView=(MyTextView)view.findViewById(R.id.cap_title);
                holder.noteView=(MyTextView)view.findViewById(R.id.cap_note);
                holder.background = (ImageView) view.findViewById(R.id.root_cap);
                // The background colour is applied only when a row is inflated, so recycled rows
                // keep the colour they were created with.
                holder.background.setBackgroundColor(bgColor);
            }else{
                holder=(ViewHolder)view.getTag();
            }
            holder.titleView.setTypeface(typeface);
            holder.noteView.setTypeface(typeface);
            // textSize comes from the loaded font settings; the note view is drawn two units
            // smaller.
            holder.titleView.setTextSize(textSize);
            holder.noteView.setTextSize(textSize-2);
            if(pos==currentIndex)
            {
                holder.titleView.setTextColor(highlightColor);
            }
            else {
                holder.titleView.setTextColor(lineTextColor);
            }
            String text = lines.get(pos);
            // Hidden first on every bind so a recycled row never keeps a note from its previous
            // line.
            holder.noteView.setVisibility(View.GONE);
            int idxStart = text.indexOf("[");
            if(idxStart==-1)
                holder.titleView.setText(Html.fromHtml(text));
            else{
                String title=text.substring(0,idxStart);
                holder.titleView.setText(Html.fromHtml(title));
                // With translations off the row shows only the title, and the note view stays
                // hidden.
                if(showTranslation==false)return view;
                holder.noteView.setVisibility(View.VISIBLE);
                String note;
                int idxEnd = text.lastIndexOf("[");
                // When the line has only one "[", everything after it is shown as the note.
                if(idxEnd<=idxStart||!showTranslation)
                    note="[注解]："+text.substring(idxStart+1);
                else{

                    hasNotes=true;
                    String cnText="[注解]："+text.substring(idxStart+1,idxEnd);
                    String enText="[翻译]："+text.substring(idxEnd+1);

                    note=cnText+"\n"+enText;
                }
                holder.noteView.setText(note);
            }
            return view;
        }
    }
    /**
     * Pauses only when the phone starts ringing; nothing in this listener resumes playback after
     * the call ends.
     */
    private class PhoneCallListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String ignored) {
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                pausePlayer();
            }
        }
    }
}
