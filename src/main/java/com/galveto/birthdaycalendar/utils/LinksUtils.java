package com.galveto.birthdaycalendar.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.galveto.birthdaycalendar.R;
import com.galveto.birthdaycalendar.WishSendActivity;
import com.galveto.birthdaycalendar.utils.models.DetailsType;

public class LinksUtils {
    
    public static Intent getIntentFromType(Context context, String details, DetailsType type) {
        
        if(type == DetailsType.PHONE) {
    
            Intent dialIntent = new Intent(Intent.ACTION_DIAL);
            // ACTION_DIAL only puts the number into the dialer and places no call; details is
            // appended after tel: with no encoding.
            dialIntent.setData(Uri.parse("tel:" + details));
            return dialIntent;
            
        } else if(type == DetailsType.EMAIL) {
            
            // An email address opens the app's own WishSendActivity, not a mail app, so that
            // activity must read the extra under the same key, email.
            Intent intent = new Intent(context, WishSendActivity.class);
            intent.putExtra("email", details);
            return intent;
           
        } else if(type == DetailsType.FACEBOOK) {
            
            Uri facebookUri = getFacebookUri(context, details);
            try {
                // getApplicationInfo throws NameNotFoundException when the Facebook package is
                // absent; the empty catch then keeps the plain web link, and a disabled app keeps
                // it as well.
                ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo("com.facebook.katana", 0);
                // The whole web URL goes unencoded after href=, so the Facebook app opens that
                // page inside its own web view.
                if(applicationInfo.enabled) facebookUri = Uri.parse("fb://facewebmodal/f?href=" + facebookUri.toString());
            } catch (PackageManager.NameNotFoundException ignored) {}
            
            return new Intent(Intent.ACTION_VIEW, facebookUri);
            
        } else if(type == DetailsType.TWITTER) {
            
            Uri twitterUri = getTwitterUri(context, details);
            return new Intent(Intent.ACTION_VIEW, twitterUri);
            
        } else if(type == DetailsType.INSTAGRAM) {
            
            Uri instagramUri = getInstagramUri(context, details);
            return new Intent(Intent.ACTION_VIEW, instagramUri);
            
        } else if(type == DetailsType.YOUTUBE) {
            
            Uri youtubeUri = getYouTubeUri(context, details);
            return new Intent(Intent.ACTION_VIEW, youtubeUri);
            
        } else if(type == DetailsType.WIKI) {
            
            Uri wikipediaUri = getWikipediaUri(context, details);
            return new Intent(Intent.ACTION_VIEW, wikipediaUri);
            
        } else if(type == DetailsType.IMDB) {
            
            Uri imdbUri = getIMDbUri(context, details);
            return new Intent(Intent.ACTION_VIEW, imdbUri);
            
        } else if(type == DetailsType.SPOTIFY) {
            
            Uri spotifyUri = getSpotifyUri(context, details);
            return new Intent(Intent.ACTION_VIEW, spotifyUri);
            
        } else {
            return null;
        }
        
    }
    
    /**
     * Every helper needs its string resource to contain a format placeholder that takes details;
     * getString(id, args) formats like String.format, so a resource without one would silently
     * drop the detail.
     */
    static Uri getFacebookUri(Context context, String details) {
        return Uri.parse(context.getString(R.string.facebook_base_url, details));
    }
    
    static Uri getTwitterUri(Context context, String details) {
        return Uri.parse(context.getString(R.string.twitter_base_url, details));
    }
    
    static Uri getInstagramUri(Context context, String details) {
        return Uri.parse(context.getString(R.string.instagram_base_url, details));
    }
    
    static Uri getYouTubeUri(Context context, String details) {
        return Uri.parse(context.getString(R.string.youtube_base_url, details));
    }
    
    static Uri getWikipediaUri(Context context, String details) {
        return Uri.parse(context.getString(R.string.wikipedia_base_url, details));
    }
    
    static Uri getIMDbUri(Context context, String details) {
        return Uri.parse(context.getString(R.string.imdb_base_url, details));
    }
    
    static Uri getSpotifyUri(Context context, String details) {
        return Uri.parse(context.getString(R.string.spotify_base_url, details));
    }
    
    
}
