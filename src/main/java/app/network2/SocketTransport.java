/*
 * Runs one request per TCP connection with a binary frame. send writes an 8-byte big-endian header
 * (version, payload type, 16-bit sequence number, 32-bit length) and then the payload,
 * gzip-compressed if asked. It reads a reply in the same frame and returns a Volley HttpResponse
 * with status 200 or 204 and no headers. The sequence counter is static and shared by all
 * instances. The socket and every stream are closed in finally on each exit.
 */
package app.network2;

import com.android.volley.toolbox.HttpResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import app.tracking2.Logger;

public class SocketTransport {

    public static final String EMPTY_DATA_ERROR = "The server returns empty data";
    public static final String ILLEGAL_JSON_ERROR = "The JSON data is illegal";

    public static final String SHORT_RESPONSE_ERROR = "The response data less than 1";

    public static final String SERVER_FAIL_ERROR = "The server returns fail";

    public static final String UNKNOWN_ERROR = "Unknown exception";

    public static final byte PROTOCOL_VERSION = 0x02;

    public static final byte TYPE_EMPTY = 0X01;

    public static final byte TYPE_PLAIN = 0X02;

    public static final byte TYPE_COMPRESSED = 0X03;

    public static final byte TYPE_RAW = 0x04;

    public static final int STATUS_OK                   = 200;
    public static final int STATUS_NO_CONTENT           = 204;
    public static final int STATUS_NOT_FOUND            = 404;
    public static final int STATUS_GATEWAY_TIMEOUT      = 504;

    public final String host;
    public final int port;
    public final int timeout;

    /**
     * The value is cast to short when written, so from 32768 on the sequence on the wire wraps to
     * negative numbers.
     */
    public static final AtomicInteger requestSequence = new AtomicInteger(0x01);

    public SocketTransport(String host, int port, int timeout) {
        this.host = host;
        this.port = port;
        this.timeout = timeout;
    }

    /**
     * Null or empty input returns null. The GZIPOutputStream is closed before toByteArray because
     * closing it writes the gzip trailer.
     */
    public final byte[] gzipCompress(byte[] bytes) throws IOException {

        if(bytes == null || bytes.length == 0){
            return null;
        }

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(bos);
        gzip.write(bytes);
        gzip.close();

        return bos.toByteArray();
    }

    /**
     * Null or empty input returns null; otherwise the data is inflated in 1024-byte chunks until
     * read returns a count of zero or less.
     */
    public final byte[] gzipDecompress(byte[] bytes) throws IOException{

        if(bytes == null || bytes.length == 0){
            return null;
        }

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
        GZIPInputStream gis = new GZIPInputStream(bis);

        byte[] buffer = new byte[1024];
        int n;

        while ((n = gis.read(buffer, 0, buffer.length)) > 0) {
            os.write(buffer, 0, n);
        }

        gis.close();
        bis.close();
        os.flush();
        os.close();

        return os.toByteArray();

    }

    public HttpResponse send(byte[] data, boolean enableCompress) throws IOException  {
        Socket client = null;
        OutputStream outputStream = null;
        InputStream inputStream = null;
        DataInputStream dataInputStream = null;
        try {
            // setSoTimeout limits reads only; the connect in the constructor is not bound by it.
            client = new Socket(this.host, this.port);
            client.setSoTimeout(timeout);
            outputStream = client.getOutputStream();

            ByteBuffer buffer = ByteBuffer.wrap(new byte[8]);

            buffer.order(ByteOrder.BIG_ENDIAN);
            buffer.put(PROTOCOL_VERSION);

            // Byte 0 holds the version, byte 1 the type, bytes 2 to 3 the sequence and bytes 4 to
            // 7 the length. A null or empty body is sent as the header alone, with type empty and
            // length 0.
            if (data == null || data.length == 0) {
                buffer.put(TYPE_EMPTY);
            } else {
                buffer.put(enableCompress ? TYPE_COMPRESSED : TYPE_PLAIN);
            }

            buffer.putShort((short) requestSequence.getAndIncrement());

            if (data == null || data.length == 0) {
                buffer.putInt(0);
                outputStream.write(buffer.array());
            } else {
                // With compression on, the length field holds the compressed size rather than the
                // size of data.
                byte[] payload = enableCompress ? gzipCompress(data) : data;

                buffer.putInt(payload == null ? 0 : payload.length);
                outputStream.write(buffer.array());
                outputStream.write(payload);
            }

            outputStream.flush();

            inputStream = client.getInputStream();
            dataInputStream = new DataInputStream(inputStream);

            byte[] headerBytes = new byte[8];
            // readFully waits for all 8 bytes and throws EOFException if the peer closes first.
            dataInputStream.readFully(headerBytes, 0, 8);

            buffer = ByteBuffer.wrap(headerBytes);
            buffer.order(ByteOrder.BIG_ENDIAN);

            int responseLength = buffer.getInt(4); // 从第5个字节开始读取int作为长度

            // 从header提取所需标志位
            boolean hasCompressed = headerBytes[1] == TYPE_COMPRESSED;
            boolean hasPlain = headerBytes[1] == TYPE_PLAIN;

            // 检查响应长度的有效性
            if (responseLength < 0 || responseLength > 10 * 1024 * 1024) { // 上限10MB
                throw new IOException("Invalid response length: " + responseLength);
            }

            // 验证协议版本匹配
            if (headerBytes[0] != PROTOCOL_VERSION) {
                throw new IOException("Invalid protocol version: " + headerBytes[0]);
            }

            // 安全检查 - 防止内存耗尽
            if (responseLength > 5 * 1024 * 1024) { // 5MB限制
                // A reply over 5 MB but within the 10 MB limit is also refused when twice its
                // length exceeds the free memory; for example, 6 MB needs more than 12 MB free.
                // Doubling at most 10 MB cannot overflow an int.
                if (responseLength * 2 > Runtime.getRuntime().freeMemory()) {
                    throw new IOException("Insufficient memory for response: " + responseLength);
                }
            }

            byte[] responseData = new byte[responseLength];
            dataInputStream.readFully(responseData);

            // 判断GZIP格式
            boolean isGzip = false;
            // A compressed type flag is trusted. Otherwise a reply longer than 2 bytes is still
            // inflated if it starts with the gzip magic bytes 0x1f 0x8b, so gzip data sent as
            // plain is decompressed too.
            if (!hasCompressed && responseLength > 2) {
                // 判断GZIP魔数
                isGzip = (responseData[0] << 8 | responseData[1] & 0xFF) == 0x1f8b;
            } else {
                isGzip = hasCompressed;
            }

            // 空响应的特殊情况
            if (hasPlain && responseLength == 0) {
                return new HttpResponse(STATUS_NO_CONTENT, Collections.emptyList(), 0, null);
            }

            if (responseLength < 1) {
                throw new IOException("Could not retrieve response from Socket.");
            }

            // 解压缩处理（如果需要）
            if (isGzip) {
                responseData = gzipDecompress(responseData);
            }

            // This check also catches gzip data that inflates to nothing.
            if (responseData == null || responseData.length == 0) {
                throw new IOException("Could not retrieve response from Socket.");
            }

            return new HttpResponse(STATUS_OK, Collections.emptyList(), responseData);

        } finally {
            // Each close is tried on its own and failures are only logged, so a failed close does
            // not replace an exception thrown by send.
            if (client != null) {
                try {
                    client.close();
                } catch (IOException e) {
                    Logger.error("Volley", "close socket error");
                }
            }

            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    Logger.error("Volley", "close outputStream error");
                }
            }

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Logger.error("Volley", "close inputStream error");
                }
            }

            if (dataInputStream != null) {
                try {
                    dataInputStream.close();
                } catch (IOException e) {
                    Logger.error("Volley", "close dataInputStream error");
                }
            }
        }
    }
}
