// Stand-in for the Umeng share SDK (com.umeng.socialize.media.UMediaObject): anything a share
// service can be given as media (an image or a platform's content).
package com.umeng.socialize.media;

public interface UMediaObject {
}
