/*
 * Serves image streams to the image loader for content URIs, choosing between Android contact
 * photos, the app's own image rows and plain content-resolver reads. getStreamFromContent picks a
 * branch by URI prefix. For app image URIs, getLocalPicture first collects picture data rows into
 * a WeightedFieldSet, weighted through the shared static source table, and tries their network
 * URLs. It then scans image rows and replaces that stream with one from a newer row if it opens.
 * getLocalUri re-enters getStreamFromContent for local paths, and getRemoteUri turns network IO
 * errors into null so the caller moves on to the next candidate.
 */
package com.jalbetor.base;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.SparseArray;

import com.jalbetor.data.queries.ImageDownloaderQueries;
import com.jalbetor.io.internal.Source;
import com.jalbetor.io.model.contact.contact.Picture;
import com.jalbetor.io.model.profile.WeightedField;
import com.jalbetor.io.model.profile.WeightedFieldSet;
import com.jalbetor.provider.JalbetorContract;
import com.jalbetor.util.LogUtils;
import com.jalbetor.util.SourcesCloudHelper;
import com.jalbetor.util.Utils;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Set;

public class JalbetorImageDownloader extends BaseImageDownloader {

    private static final String TAG = LogUtils.makeLogTag(JalbetorImageDownloader.class);

    /**
     * Loaded once when the class loads and shared by all instances; each picture row's source
     * string is looked up here by its hashCode.
     */
    private static final SparseArray<Source> sources = SourcesCloudHelper.getInstance().getSourcesCloud();

    public JalbetorImageDownloader(Context context, int connectTimeout, int readTimeout) {
        super(context, connectTimeout, readTimeout);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    protected InputStream getStreamFromContent(String imageUri, Object extra)
            throws FileNotFoundException {
        InputStream stream = null;
        ContentResolver res = context.getContentResolver();
        Uri uri = Uri.parse(imageUri);
        try {
            if (Utils.containsUri(uri, ContactsContract.Contacts.CONTENT_URI)) {
                // A last segment starting with "high" asks for the high-resolution photo; the URI
                // is rebuilt from path segment 1, the contact id in a contacts URI, because the
                // three-argument openContactPhotoInputStream overload exists only from API 14.
                if (uri.getLastPathSegment().startsWith("high") && Utils.hasICS()) {
                    uri = ContactsContract.Contacts.CONTENT_URI.buildUpon().appendEncodedPath(uri.getPathSegments().get(1)).build();
                    stream = ContactsContract.Contacts.openContactPhotoInputStream(res, uri, true);
                } else {
                    stream = ContactsContract.Contacts.openContactPhotoInputStream(res, uri);
                }
            } else if (Utils.containsUri(uri, JalbetorContract.JalbetorImages.CONTENT_URI)) {
                stream = getLocalPicture(res, uri, extra);
            } else {
                if (Utils.containsUri(uri, ContactsContract.Data.CONTENT_URI)) {
                    // Data URIs may carry the "/high" marker used above, which is removed before
                    // the resolver opens them; replace strips every occurrence.
                    String newURi = uri.toString().replace("/high", "");
                    uri = Uri.parse(newURi);
                }
                stream = res.openInputStream(uri);
            }
        } catch (Exception e) {
            // Any failure, including a null last segment or a missing path segment 1, is logged
            // here and the method returns null instead of throwing.
            LogUtils.LOGE(TAG, "Error in stream", e);
        }
        return stream;
    }

    /**
     * Looks up the contact id at path segment 1 of uri in two passes. lastUpdate holds the newest
     * pin time from the picture rows, and the image pass only tries rows strictly newer than it.
     * Example: pictures pinned at 100 and 250 and image rows at 200 and 300 give lastUpdate 250,
     * so only the 300 row is tried.
     */
    private InputStream getLocalPicture(ContentResolver cr, Uri uri, Object extras) {
        InputStream ret = null;
        long lastUpdate = 0;

        Set<WeightedField<Picture>> pictures = new WeightedFieldSet<WeightedField<Picture>>();
        Cursor cursorData = context.getContentResolver().query(
                JalbetorContract.JalbetorRawContacts.CONTENT_URI_WITH_DATAS,
                ImageDownloaderQueries.DataQuery.PROJECTION,
                "jalbetor_contact_id =?  AND jalbetor_data_type_id =?",
                new String[]{
                        String.valueOf(uri.getPathSegments().get(1)),
                        "picture",
                }, null);
        try {
            if (cursorData != null) {
                while (cursorData.moveToNext()) {
                    Picture pic = new Picture();
                    pic.smallUrl = cursorData.getString(0);
                    pic.largeUrl = cursorData.getString(1);
                    pic.pinTime = cursorData.getLong(2);
                    if (pic.pinTime > lastUpdate) {
                        lastUpdate = pic.pinTime;
                    }

                    String sSource = cursorData.getString(3);
                    // Rows with no source, or a source missing from the table, get the largest
                    // weight.
                    int weight = Integer.MAX_VALUE;
                    if (sSource != null) {
                        Source source = sources.get(sSource.hashCode());
                        if (source != null) {
                            weight = source.getWeight().getPicture();
                        }
                    }
                    pic.source = sSource;
                    pictures.add(new WeightedField<Picture>(sSource, weight, pic));
                }

                if (!pictures.isEmpty()) {
                    // Candidates are tried in the set's iteration order, large URL before small,
                    // and the first stream that opens ends the loop.
                    for (WeightedField<Picture> weightedPicture : pictures) {
                        Picture pic = weightedPicture.getValue();
                        ret = getRemoteUri(pic.largeUrl, extras);
                        if (ret != null) {
                            break;
                        }
                        ret = getRemoteUri(pic.smallUrl, extras);
                        if (ret != null) {
                            break;
                        }
                    }
                }

            }
        } finally {
            if (cursorData != null && !cursorData.isClosed()) {
                cursorData.close();
            }
        }

        // Primary images are listed first.
        Cursor cursor = cr.query(
                JalbetorContract.JalbetorImages.CONTENT_URI_RAWCONTACT,
                ImageDownloaderQueries.ImagesQuery.PROJECTION,
                "jalbetor_contact_id =? ",
                new String[]{
                        String.valueOf(uri.getPathSegments().get(1))
                },
                "jalbetor_images_contact_primary DESC");
        try {
            if (cursor != null) {
                //loop through the images
                while (cursor.moveToNext()) {
                    final String uriLocal = cursor.getString(1);
                    final String lastParam = uri.getLastPathSegment();
                    final long time = cursor.getLong(3);
                    // lastUpdate rises before the open is tried, so a later row must be newer than
                    // this one even if this one fails to open.
                    if (time > lastUpdate) {
                        lastUpdate = time;
                        InputStream temp = getLocalUri(uriLocal, lastParam, extras);
                        if (temp != null) {
                            // The stream from the picture pass is closed before it is replaced, so
                            // only one stream leaves the method.
                            IoUtils.closeSilently(ret);
                            ret = temp;
                            break;
                        }
                        final String remoteUri = cursor.getString(0);
                        if (!TextUtils.isEmpty(remoteUri)) {
                            temp = getRemoteUri(remoteUri, extras);
                            if (temp != null) {
                                IoUtils.closeSilently(ret);
                                ret = temp;
                                break;
                            }
                        }
                    }

                }
            }

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * A null return means "try the next candidate"; the IOException itself is dropped.
     */
    private InputStream getRemoteUri(String remoteUri, Object extras) {
        try {
            return super.getStreamFromNetwork(remoteUri, extras);
        } catch (IOException e) {
            return null;
        }
    }

    private InputStream getLocalUri(String uriLocal, String lastParam, Object extras) {
        try {
            String pathLocal = uriLocal;
            // Re-appends "/high" only to contact URIs, so the recursive call to
            // getStreamFromContent takes its high-resolution contact-photo branch.
            if (!TextUtils.isEmpty(lastParam) && lastParam.startsWith("high") && pathLocal.startsWith(ContactsContract.Contacts.CONTENT_URI.toString())) {
                pathLocal += "/high";
            }
            return getStreamFromContent(pathLocal, extras);
        } catch (IOException e) {
            return null;
        }
    }

}
