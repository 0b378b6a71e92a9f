package app.xtream;

import app.catalog.LibrarySource;
import app.util.Assertions;
import app.util.Drawables;

import java.io.IOException;

/** URLs and requests of a provider's player_api.php protocol. */
public abstract class XtreamClient {
    /** server/path/user/password/id.extension, the stream address of one title. */
    public static String buildStreamUrl(LibrarySource source, String path, String id, String extension) { return Drawables.serverBase(source) + "/" + path + "/" + source.username + "/" + source.password + "/" + id + "." + extension; }

    public static String request(LibrarySource source, String action, boolean allowHttp, String userAgent) throws IOException { return (String) Assertions.fetch(Drawables.serverBase(source) + "/player_api.php?" + Drawables.credentialsQuery(source) + "&action=" + action, allowHttp, userAgent, (in, mime) -> Assertions.readString(in)); }
}
