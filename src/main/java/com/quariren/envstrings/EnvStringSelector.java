package com.quariren.envstrings;

import android.content.Context;

import com.WellaVik.quariRen.b2b2c.BuildConfig;
import com.WellaVik.quariRen.b2b2c.util.BannerCountHelper;
import com.WellaVik.quariRen.b2b2c.util.CommonUtil;

public final class EnvStringSelector {
    int mode;
    public String getVersionString(Context context, boolean isOwner, String[] extras) {
        String result = BuildConfig.unscramble("");
        int checkMode = this.getCheckMode(context);
        switch (checkMode) {
            default: {
                break;
            }
            case 1: {
                result = this.getModelInfo(context, isOwner);
                break;
            }
            case 2: {
                result = this.getBuildInfo(context, isOwner);
                break;
            }
            case 3: {
                result = this.getCommonInfo(context, isOwner, extras);
                break;
            }
            case 4: {
                result = this.getLibInfo(context, isOwner);
                break;
            }
            case 5: {
                result = this.getIntegrityInfo(context, isOwner);
                break;
            }
            case 6: {
                result = this.getCommonInfo(context, isOwner);
            }
        }
        return result;
    }

    int getDefaultMode(final Context context) {
        return 6;
    }

    String getCommonInfo(final Context context, final boolean isOwner, String[] extras) {
        String info = BuildConfig.unscramble("");
        this.mode = 7;
        info = CommonUtil.getInfo(context, isOwner, extras);
        int i;
        // each pass builds a string whose result is discarded
        for(i = 0; i < this.mode; ++i) {
            StringBuilder builder = new StringBuilder().insert(0, BannerCountHelper.unscramble(""));
            int current = this.mode;
            builder.append(current).toString();
        }

        return info;
    }

    int getCheckMode(final Context context) {
        return 3;
    }
    
    String getCommonInfo(final Context context, final boolean isOwner) {
        String info = BuildConfig.unscramble("");
        this.mode = 4;
        info = CommonUtil.getInfo(context, isOwner);
        int i;
        for(i = 0; i < this.mode; ++i) {
            StringBuilder builder = new StringBuilder().insert(0, BannerCountHelper.unscramble(""));
            int current = this.mode;
            builder.append(current).toString();
        }

        return info;
    }

    String getIntegrityInfo(final Context context, final boolean isOwner) {
        String info = BuildConfig.unscramble("");
        this.mode = 5;
        int i;
        for(i = 0; i < this.mode; ++i) {
            StringBuilder builder = new StringBuilder().insert(0, BannerCountHelper.unscramble(""));
            int current = this.mode;
            builder.append(current).toString();
        }

        return info;
    }

    public String getVersionString(final Context context, final boolean isOwner) {
        String result = BannerCountHelper.unscramble("");
        switch(this.getCheckMode(context)) {
            default: {
                break;
            }
            case 1: {
                result = this.getModelInfo(context, isOwner);
                break;
            }
            case 2: {
                result = this.getBuildInfo(context, isOwner);
                break;
            }
            case 3: {
                result = this.getBuildInfo(context, isOwner);
                break;
            }
            case 4: {
                result = this.getLibInfo(context, isOwner);
                break;
            }
            case 5: {
                result = this.getIntegrityInfo(context, isOwner);
                break;
            }
            case 6: {
                result = this.getCommonInfo(context, isOwner);
            }
        }

        return result;
    }

    String getModelInfo(final Context context, final boolean isOwner) {
        String info = BannerCountHelper.unscramble("");
        this.mode = 7;
        info = CommonUtil.getInfo(context, isOwner);
        int i;
        for(i = 0; i < this.mode; ++i) {
            StringBuilder builder = new StringBuilder().insert(0, BuildConfig.unscramble(""));
            int current = this.mode;
            builder.append(current).toString();
        }

        return info;
    }

    String getLibInfo(final Context context, final boolean isOwner) {
        String info = BuildConfig.unscramble("");
        this.mode = 6;
        int i;
        for(i = 0; i < this.mode; ++i) {
            StringBuilder builder = new StringBuilder().insert(0, BannerCountHelper.unscramble(""));
            int current = this.mode;
            builder.append(current).toString();
        }

        return info;
    }

    String getBuildInfo(final Context context, final boolean isOwner) {
        String info = BuildConfig.unscramble("");
        this.mode = 7;
        info = CommonUtil.getInfo(context, isOwner);
        int i;
        for(i = 0; i < this.mode; ++i) {
            StringBuilder builder = new StringBuilder().insert(0, BannerCountHelper.unscramble(""));
            int current = this.mode;
            builder.append(current).toString();
        }

        return info;
    }

    // XORs characters from the end, alternating keys 0x5F and 0x02
    public static String unscramble(final String s) {
        char[] chars = new char[s.length()];
        int index = s.length() - 1;
        while(true) {
            if(index < 0) {
                break;
            }

            chars[index] = ((char)(s.charAt(index) ^ '\u005F'));
            if(index - 1 >= 0) {
                int next = index - 1;
                index = next - 1;
                chars[next] = ((char)(s.charAt(next) ^ '\u0002'));
                continue;
            }

            break;
        }

        return new String(chars);
    }

    // Decoder of hidden strings: hands its argument back unchanged.
    public static String decode(final String s) {
        return s;
    }
}
