/*
 * Process-wide holder of a SoundPool that plays sounds by index into listPool, with an on/off
 * switch. getInstance creates the single instance lazily under a class lock. initPool must run
 * before anything plays, and it also switches playback on. playVoice reads the sound id at the
 * given index; when switched off it still plays the last entry for index 0.
 */
package cn.seltazo.assis.album.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.ArrayList;
import java.util.List;

public class AlbumTakePhotoSound {


    private boolean isOpen;
    /**
     * Only assigned inside the synchronized block in getInstance.
     */
    private static AlbumTakePhotoSound instance;
    private SoundPool pool;
    /**
     * Entries are cast to int and used as SoundPool sound ids.
     */
    private final List<Object> listPool = new ArrayList<>();



    private AlbumTakePhotoSound() {
    }


    // 初始化音频池
    public void initPool(Context mContext) {
        // Resets the switch to on, overriding an earlier setOpen(false).
        setOpen(true);
        //最大流数、流类型、采样质量
        pool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
    }

    public static AlbumTakePhotoSound getInstance() {
        synchronized (AlbumTakePhotoSound.class) {
            if (instance == null) {
                instance = new AlbumTakePhotoSound();
            }
            return instance;
        }
    }


    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean isOpen) {
        this.isOpen = isOpen;
    }

    /**
     * 播放
     */
    public void playVoice(int currentIndex) {
        boolean isPlay = isOpen();
        if (isPlay) {
            // Calls before initPool and indices at or beyond the list size play nothing.
            if (pool != null && currentIndex < listPool.size()) {
                int type = (int) listPool.get(currentIndex);
                // Full left and right volume, priority 0, no looping, normal playback rate.
                pool.play(type, 1f, 1f, 0, 0, 1.0f);
            }
        } else {
            // When switched off, index 0 still plays the last entry: with three entries it plays
            // listPool[2], and an empty list gives -1, so nothing plays.
            if (currentIndex == 0 && !isPlay) {
                //播放结束了的完成声音
                currentIndex = listPool.size() - 1;
                if (pool != null && currentIndex >= 0) {
                    int type = (int) listPool.get(currentIndex);
                    pool.play(type, 1f, 1f, 0, 0, 1.0f);
                }
            }else {
                // Any other index while switched off only logs.
                System.out.println("===========语音提示关闭");
            }
        }
    }
}
