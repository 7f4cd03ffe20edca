// Stand-in for JZVD's JZDataSource (des.video_player.jzvd): what a player plays: the url (a
// network address or a local path), whether it is a local file (isLocal), and whether it loops.
package cn.seltazo.assis.des.video_player.jzvd;

public class JZDataSource {
    public final String url;
    public boolean looping;
    public boolean isLocal;

    public JZDataSource(String url) {
        this.url = url;
    }

    public Object getCurrentUrl() {
        return url;
    }

    public boolean containsTheUrl(Object object) {
        return object != null && url != null && url.equals(object.toString());
    }
}
