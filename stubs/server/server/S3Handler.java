package server;

import java.math.BigInteger;
import java.security.MessageDigest;

import server.WFServer.Reply;
import server.WFServer.Req;

/** Path-style S3 objects for the AWS client: PUT, GET and DELETE /<bucket>/<key>. */
class S3Handler {
    private final Store mStore;

    S3Handler(Store store) {
        mStore = store;
    }

    Reply handle(Req r, String rawPath) throws Exception {
        String path = WFServer.decode(rawPath);
        byte[] content = mStore.files.get(path);
        switch (r.method) {
            case "PUT": {
                mStore.files.put(path, r.body);
                mStore.fileTypes.put(path, r.contentType);
                return withETag(new Reply(200, new byte[0], null), r.body);
            }
            case "GET": {
                // A missing key gets a plain-text 404 in this stub, unlike S3, which sends an XML
                // error document with the code NoSuchKey.
                if (content == null) return new Reply(404, "NoSuchKey".getBytes(), "text/plain");
                return withETag(new Reply(200, content, mStore.fileTypes.get(path)), content);
            }
            case "DELETE": {
                mStore.files.remove(path);
                mStore.fileTypes.remove(path);
                return new Reply(204, new byte[0], null);
            }
            default:
                return new Reply(405, new byte[0], null);
        }
    }

    /** ETag: quoted hex MD5 of the content, which the AWS SDK checks against what it sent. */
    private static Reply withETag(Reply reply, byte[] content) throws Exception {
        byte[] md5 = MessageDigest.getInstance("MD5").digest(content);
        reply.headers.put("ETag", "\"" + String.format("%032x", new BigInteger(1, md5)) + "\"");
        return reply;
    }
}
