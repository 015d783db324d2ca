/*
 * Client for a framed TCP protocol with policy daemons. It connects to one of three configured
 * addresses and sends session, login, procedure, function, encrypt and decrypt requests, then
 * parses the replies into policy objects and caches. Messages in both directions start with a
 * total-length word and a type code, and the type code decides how the rest is parsed. Callers set
 * the addresses and port, call shuffleIP and then NetworkInit, and call setSEEDKey before any
 * login or encrypted policy call, because those build an ARIA cipher from that key. Policy replies
 * fill the SecureContext cipher-context map and keyword vector, the QueryContextCache singleton
 * and the isLogin flag.
 */
package SyriTro;

import PelnoVik.SecureDriverException;

import MelriRia.CipherContext;
import MelriRia.CryptoContext;
import MelriRia.LoggerUtil;
import MelriRia.PolicyInfo;
import MelriRia.SecureBase64;
import MelriRia.SecureContext;

import ValraTix.ColumnContext;
import ValraTix.ColumnMode;
import ValraTix.CryptoMode;
import ValraTix.DMLState;
import ValraTix.FunctionContext;
import ValraTix.FunctionReturnType;
import ValraTix.ProcedureContext;
import ValraTix.ProcedureReturnType;
import ValraTix.QueryContextCache;
import ValraTix.SubCryptoLocation;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

/**
 * Holds one socket connection and its two streams, and every send and receive method shares in and
 * out. Each reply must be fully consumed by its matching receive method before the next one is
 * parsed, or the next parse starts in the middle of a frame. Most receivers treat a read that
 * returns fewer bytes than requested as an error and throw SecureDriverException.
 */
public class NetSock {

    /**
     * Replaced by each connection attempt in NetworkInit; Close closes whichever socket was
     * assigned last.
     */
    private Socket ClientSock = null;

    /**
     * The three daemon addresses set by setDemonIP, setDemonIP2 and setDemonIP3. shuffleIP copies
     * them into ipList, so changing them later has no effect until shuffleIP runs again.
     */
    private String ip = "";
    private String ip2 = "";
    private String ip3 = "";
    private int port = 0;

    /**
     * Null until shuffleIP runs. NetworkInit reads entries 0, 1 and 2, so shuffleIP must be called
     * first.
     */
    private List<String> ipList = null;

    /**
     * Bound by NetworkInit to the socket that connected; every send method writes to out and every
     * receive method reads from in.
     */
    private InputStream in = null;
    private OutputStream out = null;
    /**
     * Charset for every string sent and for most strings received. getPolicyStringData builds its
     * String with the platform default charset instead.
     */
    private final String chSet = "UTF-8";

    /**
     * Set true by a receive method when the reply type signals success and false on its error
     * branch. ReceiveBadQueries and the fallback branches of the sub-crypto receivers leave it
     * unchanged.
     */
    private boolean isLogin = false;
    /**
     * Package-visible flag set only by NetworkInit; it is true once any of the three connection
     * attempts has succeeded.
     */
    boolean isSocket = false;

    /**
     * Supplies the connect timeout, the DB user name, the random algorithm, the keyword vector and
     * the shared cipher-context map that the policy receivers fill.
     */
    private SecureContext sc = null;
    private CryptoContext cCtx = null;
    private String DatabaseName = "";

    /**
     * Raw map read by FuncReceivePolicy and ProcReceivePolicy with keys of the form
     * database+user+table+column, all uppercased. It must be set with setPolicies before those
     * calls, or the lookup throws NullPointerException.
     */
    private HashMap policies = null;

    /**
     * Process-wide cache from getInstance. Function and procedure contexts parsed here are stored
     * in it under their uppercase names.
     */
    private QueryContextCache qcc = QueryContextCache.getInstance();

    /**
     * 16-byte key and IV filled by setSEEDKey. Both login senders and ProcReceivePolicy and the
     * sub-crypto receivers build an ARIA CipherContext from them.
     */
    private byte[] seed_key = null;
    private byte[] seed_iv = null;


    public NetSock(SecureContext sc) {
        this.sc = sc;
    }

    public boolean isConnected(){
        return isSocket;
    }

    /**
     * Rebuilds ipList from the three addresses and shuffles it, so NetworkInit tries the daemons
     * in random order. Empty or duplicate addresses stay in the list. For example, addresses A, B,
     * C may become [C, A, B], and NetworkInit then tries C first.
     */
    public void shuffleIP() {
        this.ipList = new ArrayList();

        ipList.add(this.ip);
        ipList.add(this.ip2);
        ipList.add(this.ip3);

        Collections.shuffle(this.ipList);
        System.out.println("Policy IP List : " + ipList.toString());
    }

    /**
     * Tries ipList entries 0, 1 and 2 in turn and stops at the first that connects within
     * sc.getTimeout() milliseconds, leaving in and out bound to that socket. If all three fail,
     * the errors are only logged, isSocket stays false and the method returns normally, so callers
     * must check isConnected. ipList must hold at least three entries.
     */
    public void NetworkInit() throws SecureDriverException {

        try {
            ClientSock = new Socket();
            InetSocketAddress ClientSockaddr = new InetSocketAddress(ipList.get(0), port);
            this.ClientSock.connect(ClientSockaddr, sc.getTimeout());
            in = this.ClientSock.getInputStream();
            out = this.ClientSock.getOutputStream();
            // Set only after both streams are obtained, so a true isSocket means in and out belong
            // to this socket.
            this.isSocket = true;
        }catch (IOException e){
            isSocket = false;
            LoggerUtil.error("[NetSock.NetworkInit()] new Socket ip  Fail!");
            LoggerUtil.error(e.getMessage());
        }

        try {
            // The second address is tried only when the first attempt left isSocket false.
            if(!isSocket){
                ClientSock = new Socket();
                InetSocketAddress ClientSockaddr = new InetSocketAddress(ipList.get(1), port);
                this.ClientSock.connect(ClientSockaddr, sc.getTimeout());
                in = this.ClientSock.getInputStream();
                out = this.ClientSock.getOutputStream();
                this.isSocket = true;
            }
        }catch (IOException e){
            isSocket = false;
            LoggerUtil.error("[NetSock.NetworkInit()] new Socket ip  Fail!");
            LoggerUtil.error(e.getMessage());
        }

        try {
            // The third address is the last fallback; no exception follows if it also fails.
            if(!isSocket){
                ClientSock = new Socket();
                InetSocketAddress ClientSockaddr = new InetSocketAddress(ipList.get(2), port);
                this.ClientSock.connect(ClientSockaddr, sc.getTimeout());
                in = this.ClientSock.getInputStream();
                out = this.ClientSock.getOutputStream();
                this.isSocket = true;
            }
        }catch (IOException e){
            isSocket = false;
            LoggerUtil.error("[NetSock.NetworkInit()] new Socket ip  Fail!");
            LoggerUtil.error(e.getMessage());
        }

    }

    public boolean getIsLogin() {
        return this.isLogin;
    }

    /**
     * Replacing the context changes which cipher map and keyword vector later policy receives
     * fill, and which timeout NetworkInit uses.
     */
    public void setSecureContext(SecureContext sc) {
        this.sc = sc;
    }

    public void setCryptoContext(CryptoContext cCtx) {
        this.cCtx = cCtx;
    }

    public void setIsLogin(boolean isLogin) {
        this.isLogin = isLogin;
    }

    public void setDemonIP(String ip) {
        this.ip = ip;
    }

    public void setDemonIP2(String ip2) {
        this.ip2 = ip2;
    }

    public void setDemonIP3(String ip3) {
        this.ip3 = ip3;
    }

    public void setDemonPort(int port) {
        this.port = port;
    }

    /**
     * The map is kept by reference, so entries the caller adds later are visible to later lookups.
     */
    public void setPolicies(HashMap policies)
    {
        this.policies = policies;
    }

    /**
     * Copies exactly the first 16 bytes of key and iv into new arrays, so later changes to the
     * caller's arrays do not reach this object. Longer inputs are truncated. Inputs shorter than
     * 16 bytes make System.arraycopy throw IndexOutOfBoundsException, and arrays already replaced
     * keep their new zero-filled content.
     */
    public void setSEEDKey(byte[] key, byte[] iv) {
        seed_key = new byte[16];
        seed_iv = new byte[16];

        System.arraycopy(key, 0, seed_key, 0, 16);
        System.arraycopy(iv, 0, seed_iv, 0, 16);

    }

    public void SendSessionMsg(String ip, String port)
            throws SecureDriverException {
        try {
            byte[] bip = ip.getBytes(chSet);
            byte[] bport = port.getBytes(chSet);

            // 12 covers the total, type and ip-length words, and 4 covers the port-length word.
            byte[] tlen = netUtil.intToByteArray(12 + bip.length + 4 + bport.length);

            this.out.write(tlen);

            byte[] ctl = netUtil.intToByteArray(101);

            this.out.write(ctl);

            byte[] iplen = netUtil.intToByteArray(bip.length);

            this.out.write(iplen);

            this.out.write(bip);

            byte[] portlen = netUtil.intToByteArray(bport.length);

            this.out.write(portlen);

            this.out.write(bport);

            // Flush so the whole frame leaves before the caller blocks in RecvSessionMsg.
            this.out.flush();
        } catch (IOException e) {
            LoggerUtil.error("[NetSock.NetworkInit()] new Socket ip  Fail!");
            LoggerUtil.error(e.getMessage());
        }
    }

    /**
     * Same frame layout and length arithmetic as SendSessionMsg but with type 301. Its reply is
     * parsed by RecvSessionMsg_newPolicy, which checks for types 302 and 303.
     */
    public void SendSessionMsg_newPolicy(String ip, String port) throws SecureDriverException {
        try {
            byte[] bip = ip.getBytes(chSet);
            byte[] bport = port.getBytes(chSet);

            byte[] tlen = netUtil.intToByteArray(12 + bip.length + 4 + bport.length);

            this.out.write(tlen);

            byte[] ctl = netUtil.intToByteArray(301);

            this.out.write(ctl);

            byte[] iplen = netUtil.intToByteArray(bip.length);

            this.out.write(iplen);

            this.out.write(bip);

            byte[] portlen = netUtil.intToByteArray(bport.length);

            this.out.write(portlen);

            this.out.write(bport);

            this.out.flush();
        } catch (IOException e) {
            LoggerUtil.error("[NetSock.NetworkInit()] new Socket ip  Fail!");
            LoggerUtil.error(e.getMessage());
        }
    }

    /**
     * Reads a reply frame: total length, type, then an ip string and a port string for type 102,
     * or one error string for type 103. Each string is a 4-byte length followed by that many
     * bytes. Only the ip is returned, so the result is "" for type 103, for any other type and
     * after a logged IOException.
     */
    public String RecvSessionMsg() throws SecureDriverException {
        int readCount = 0;
        String ip = "";
        String port = "";
        try {
            byte[] ByteToLen = new byte[4];
            readCount = this.in.read(ByteToLen, 0, 4);
            if (readCount != 4) {
                throw new SecureDriverException("total Len read Error!");
            }
            // The total length only sizes a buffer that the branches below replace; it is not
            // compared with what follows.
            int toLen = netUtil.byteArrayToInt(ByteToLen);

            byte[] byteType = new byte[toLen];

            ByteToLen = new byte[4];

            readCount = this.in.read(ByteToLen, 0, 4);
            if (readCount != 4) {
                throw new SecureDriverException("total Len read Error!");
            }
            // For a type other than 102 or 103, nothing beyond these eight bytes is consumed.
            int type = netUtil.byteArrayToInt(ByteToLen);

            // Type 102 carries the ip first and then the port, each length-prefixed.
            if (type == 102) {
                ByteToLen = new byte[4];
                readCount = this.in.read(ByteToLen, 0, 4);
                if (readCount != 4) {
                    throw new SecureDriverException("total Len read Error!");
                }
                toLen = netUtil.byteArrayToInt(ByteToLen);
                byteType = new byte[toLen];
                readCount = this.in.read(byteType, 0, toLen);
                if (readCount != toLen) {
                    throw new SecureDriverException("total Len read Error!");
                }
                ip = new String(byteType, chSet);

                ByteToLen = new byte[4];
                readCount = this.in.read(ByteToLen, 0, 4);
                if (readCount != 4) {
                    throw new SecureDriverException("total Len read Error!");
                }
                toLen = netUtil.byteArrayToInt(ByteToLen);

                byteType = new byte[toLen];
                readCount = this.in.read(byteType, 0, toLen);
                if (readCount != toLen) {
                    throw new SecureDriverException("total Len read Error!");
                }
                port = new String(byteType, chSet);
            } else if (type == 103) {
                ByteToLen = new byte[4];
                readCount = this.in.read(ByteToLen, 0, 4);
                if (readCount != 4) {
                    throw new SecureDriverException("total Len read Error!");
                }
                toLen = netUtil.byteArrayToInt(ByteToLen);

                byteType = new byte[toLen];
                readCount = this.in.read(byteType, 0, toLen);
                if (readCount != toLen) {
                    throw new SecureDriverException("total Len read Error!");
                }
                String error = new String(byteType, chSet);
            }
        } catch (IOException e) {
            LoggerUtil.error("[NetSock.NetworkInit()] new Socket ip  Fail!");
            LoggerUtil.error(e.getMessage());
        }
        return ip;
    }

    /**
     * Parses the reply to SendSessionMsg_newPolicy with the same layout as RecvSessionMsg. Type
     * 302 carries ip and port and type 303 an error text. Only the ip is returned, or ""
     * otherwise.
     */
    public String RecvSessionMsg_newPolicy() throws SecureDriverException {
        int readCount = 0;
        String ip = "";
        String port = "";
        try {
            byte[] ByteToLen = new byte[4];
            readCount = this.in.read(ByteToLen, 0, 4);
            if (readCount != 4) {
                throw new SecureDriverException("total Len read Error!");
            }
            int toLen = netUtil.byteArrayToInt(ByteToLen);

            byte[] byteType = new byte[toLen];

            ByteToLen = new byte[4];

            readCount = this.in.read(ByteToLen, 0, 4);
            if (readCount != 4) {
                throw new SecureDriverException("total Len read Error!");
            }
            int type = netUtil.byteArrayToInt(ByteToLen);

            // 302 plays the role that 102 has in RecvSessionMsg.
            if (type == 302) {
                ByteToLen = new byte[4];
                readCount = this.in.read(ByteToLen, 0, 4);
                if (readCount != 4) {
                    throw new SecureDriverException("total Len read Error!");
                }
                toLen = netUtil.byteArrayToInt(ByteToLen);
                byteType = new byte[toLen];
                readCount = this.in.read(byteType, 0, toLen);
                if (readCount != toLen) {
                    throw new SecureDriverException("total Len read Error!");
                }
                ip = new String(byteType, chSet);

                ByteToLen = new byte[4];
                readCount = this.in.read(ByteToLen, 0, 4);
                if (readCount != 4) {
                    throw new SecureDriverException("total Len read Error!");
                }
                toLen = netUtil.byteArrayToInt(ByteToLen);

                byteType = new byte[toLen];
                readCount = this.in.read(byteType, 0, toLen);
                if (readCount != toLen) {
                    throw new SecureDriverException("total Len read Error!");
                }
                port = new String(byteType, chSet);
            } else if (type == 303) {
                ByteToLen = new byte[4];
                readCount = this.in.read(ByteToLen, 0, 4);
                if (readCount != 4) {
                    throw new SecureDriverException("total Len read Error!");
                }
                toLen = netUtil.byteArrayToInt(ByteToLen);

                byteType = new byte[toLen];
                readCount = this.in.read(byteType, 0, toLen);
                if (readCount != toLen) {
                    throw new SecureDriverException("total Len read Error!");
                }
                String error = new String(byteType, chSet);
            }
        } catch (IOException e) {
            LoggerUtil.error("[NetSock.NetworkInit()] new Socket ip  Fail!");
            LoggerUtil.error(e.getMessage());
        }
        return ip;
    }

    /**
     * Encrypts id and pwd with an ARIA cipher built from seed_key and seed_iv, so setSEEDKey must
     * run first. Each ciphertext is Base64-encoded and both are sent in a type 104 frame laid out
     * like the session frame: a total that counts itself, the type, then the length-prefixed id
     * and password. Padding and block-size failures become SecureDriverException, while an
     * IOException is only logged.
     */
    public void SendLoginMsg(String id, String pwd) throws SecureDriverException {
        try {
            byte[] bytesId = id.getBytes(chSet);
            byte[] bytesPwd = pwd.getBytes(chSet);

            byte[] enc_Id = null;
            byte[] enc_Pwd = null;


            CipherContext cipherContext = new CipherContext("ARIA", seed_key, seed_iv);
            Cipher cipher = cipherContext.getEncCipher();

            // One Cipher serves both values because doFinal returns the cipher to its initialized
            // state, so pwd is encrypted independently of id.
            enc_Id = SecureBase64.encode(cipher.doFinal(bytesId), false);
            enc_Pwd = SecureBase64.encode(cipher.doFinal(bytesPwd), false);

            // The Base64 text is turned back into UTF-8 bytes so the length words match exactly
            // what is written.
            id = new String(enc_Id, chSet);
            pwd = new String(enc_Pwd, chSet);

            bytesId = id.getBytes(chSet);
            bytesPwd = pwd.getBytes(chSet);

            // With a 24-byte encoded id and a 24-byte encoded password, the total is 12 + 24 + 4 +
            // 24 = 64.
            byte[] bTLen = netUtil.intToByteArray(12 + bytesId.length + 4 + bytesPwd.length);

            this.out.write(bTLen);

            byte[] bType = netUtil.intToByteArray(104);

            this.out.write(bType);

            byte[] bIdLen = netUtil.intToByteArray(bytesId.length);

            this.out.write(bIdLen);

            this.out.write(bytesId);

            byte[] bPwLen = netUtil.intToByteArray(bytesPwd.length);

            this.out.write(bPwLen);

            this.out.write(bytesPwd);

            this.out.flush();
        } catch (IOException e) {
            LoggerUtil.error("[NetSock.NetworkInit()] new Socket ip  Fail!");
            LoggerUtil.error(e.getMessage());
        }catch (BadPaddingException e){
            LoggerUtil.error(e.getMessage());
            throw new SecureDriverException(e.getMessage());
        }catch (IllegalBlockSizeException e){
            LoggerUtil.error(e.getMessage());
            throw new SecureDriverException(e.getMessage());
        }
    }

    /**
     * Same encryption and frame as SendLoginMsg, but with type 304. The password here is encrypted
     * with a second getEncCipher() result instead of the cipher used for the id.
     */
    public void SendLoginMsg_newPolicy(String id, String pwd) throws SecureDriverException {
        try {
            byte[] bytesId = id.getBytes(chSet);
            byte[] bytesPwd = pwd.getBytes(chSet);

            byte[] enc_Id = null;
            byte[] enc_Pwd = null;


            CipherContext cipherContext = new CipherContext("ARIA", seed_key, seed_iv);
            Cipher cipher = cipherContext.getEncCipher();

            enc_Id = SecureBase64.encode(cipher.doFinal(bytesId), false);
            System.out.println("[PolicyDaemon.SendLoginMsg_newPolicy()] encID : " + enc_Id);
            // Each encoded value is written to standard output by the println calls around this
            // line.
            enc_Pwd = SecureBase64.encode(cipherContext.getEncCipher().doFinal(bytesPwd), false);
            System.out.println("[PolicyDaemon.SendLoginMsg_newPolicy()] encPWD : " + enc_Pwd);

            id = new String(enc_Id, chSet);
            pwd = new String(enc_Pwd, chSet);

            bytesId = id.getBytes(chSet);
            bytesPwd = pwd.getBytes(chSet);

            byte[] bTLen = netUtil.intToByteArray(12 + bytesId.length + 4 + bytesPwd.length);

            this.out.write(bTLen);

            byte[] bType = netUtil.intToByteArray(304);

            this.out.write(bType);

            byte[] bIdLen = netUtil.intToByteArray(bytesId.length);

            this.out.write(bIdLen);

            this.out.write(bytesId);

            byte[] bPwLen = netUtil.intToByteArray(bytesPwd.length);

            this.out.write(bPwLen);

            this.out.write(bytesPwd);

            this.out.flush();
        } catch (IOException e) {
            LoggerUtil.error("[NetSock.NetworkInit()] new Socket ip  Fail!");
            LoggerUtil.error(e.getMessage());
        }catch (BadPaddingException e){
            LoggerUtil.error(e.getMessage());
            throw new SecureDriverException(e.getMessage());
        }catch (IllegalBlockSizeException e){
            LoggerUtil.error(e.getMessage());
            throw new SecureDriverException(e.getMessage());
        }
    }

    /**
     * Sends procMsg as a type 6 frame. ProcReceivePolicy treats a type 7 reply as success.
     */
    public void SendProcMsg(String procMsg)
            throws SecureDriverException {
        privateSendProcFuncMsg(procMsg, 6);
    }

    /**
     * Sends funcMsg as a type 10 frame. FuncReceivePolicy treats a type 11 reply as success.
     */
    public void SendFuncMsg(String funcMsg)
            throws SecureDriverException {
        privateSendProcFuncMsg(funcMsg, 10);
    }

    /**
     * Writes the total length, the type, and the message as a length word plus UTF-8 bytes. An
     * IOException is logged and the method returns normally.
     */
    private void privateSendProcFuncMsg(String msg, int type)
            throws SecureDriverException {
        try {
            int toLen = 0;
            byte[] tmpMsg = msg.getBytes(this.chSet);

            // Unlike the session and login frames, this total excludes its own four bytes. For
            // "ABC" it is 8 + 3 = 11: the type word, the length word and three bytes.
            toLen = 8 + tmpMsg.length;

            this.out.write(netUtil.intToByteArray(toLen));

            this.out.write(netUtil.intToByteArray(type));

            this.out.write(netUtil.intToByteArray(tmpMsg.length));

            this.out.write(tmpMsg);

            this.out.flush();
        } catch (IOException e) {
            LoggerUtil.error("[NetSock.NetworkInit()] new Socket ip  Fail!");
            LoggerUtil.error(e.getMessage());
        }
    }

    /**
     * Returns a new array holding src followed by arg; for {1,2} and {3} the result is {1,2,3}.
     * Neither argument may be null.
     */
    private byte[] concatByteArray(byte[] src, byte[] arg) {
        int src_len = src.length;
        int arg_len = arg.length;
        byte[] concat = new byte[src_len + arg_len];
        for (int i = 0; i < src_len; ++i) {
            concat[i] = src[i];
        }
        for (int i = 0; i < arg_len; ++i) {
            concat[i + src_len] = arg[i];
        }
        return concat;
    }

    /**
     * Builds the length-prefixed wire form of msg: netUtil's encoding of the UTF-8 byte count,
     * followed by the bytes. UTF-8 is a charset every Java platform must support, so the catch
     * path that returns null is not reached in practice.
     */
    private byte[] StringToByteFormat(String msg)
            throws SecureDriverException {
        byte[] result = null;
        try {
            byte[] bmsg = msg.getBytes(this.chSet);
            byte[] blen = netUtil.intToByteArray(bmsg.length);
            result = concatByteArray(blen, bmsg);
        } catch (UnsupportedEncodingException e) {
            LoggerUtil.error("[NetSock.StringToByteFormat()] UnsupportedEncodingException!");
            LoggerUtil.error(e.getMessage());
        }
        return result;
    }

    /**
     * Sends a type 13 request carrying six length-prefixed UTF-8 strings in this order: cipher
     * context name, policy key, database, table, column, data. The StringToByteFormat and
     * concatenation steps only compute the total. That total is the framed size of the six fields
     * plus four for the type word, and the fields are then written one by one with the same
     * framing. With every argument a single ASCII letter, each framed field is 4 + 1 = 5 bytes, so
     * the total is 6 * 5 + 4 = 34.
     */
    public void SendEncrypt(String cipherContext,
                            String policyKey,
                            String dbName,
                            String tableName,
                            String columnName,
                            String data)
            throws SecureDriverException {
        try {
            byte[] bEnc = null;
            byte[] cipherContext_msg = StringToByteFormat(cipherContext);
            byte[] policyKey_msg = StringToByteFormat(policyKey);
            byte[] dbName_msg = StringToByteFormat(dbName);
            byte[] tableName_msg = StringToByteFormat(tableName);
            byte[] columnName_msg = StringToByteFormat(columnName);
            byte[] data_msg = StringToByteFormat(data);

            bEnc = concatByteArray(cipherContext_msg, policyKey_msg);
            bEnc = concatByteArray(bEnc, dbName_msg);
            bEnc = concatByteArray(bEnc, tableName_msg);
            bEnc = concatByteArray(bEnc, columnName_msg);
            bEnc = concatByteArray(bEnc, data_msg);

            // As in privateSendProcFuncMsg, the total excludes its own word.
            out.write(netUtil.intToByteArray(bEnc.length + 4));
            out.write(netUtil.intToByteArray(13));
            // Each field is written as its own length word and bytes, in the same order used for
            // the length computation, so the total matches the bytes that follow.
            byte[] b_context = cipherContext.getBytes(chSet);
            out.write(netUtil.intToByteArray(b_context.length));
            out.write(b_context);
            byte[] b_key = policyKey.getBytes(chSet);
            out.write(netUtil.intToByteArray(b_key.length));
            out.write(b_key);
            byte[] b_db = dbName.getBytes(chSet);
            out.write(netUtil.intToByteArray(b_db.length));
            out.write(b_db);
            byte[] b_table = tableName.getBytes(chSet);
            out.write(netUtil.intToByteArray(b_table.length));
            out.write(b_table);
            byte[] b_column = columnName.getBytes(chSet);
            out.write(netUtil.intToByteArray(b_column.length));
            out.write(b_column);
            byte[] b_data = data.getBytes(chSet);
            out.write(netUtil.intToByteArray(b_data.length));
            out.write(b_data);

            this.out.flush();
        } catch (IOException e) {
            LoggerUtil.error("[NetSock.SendEncrypt()] Fail!");
            LoggerUtil.error(e.getMessage());
        }
    }

    /**
     * Reads the reply to SendEncrypt. The total length is read and not checked. For type 14, two
     * length-prefixed strings follow and the second one is returned. Any other type is logged at
     * info level and "" is returned with nothing further consumed. Unlike the senders, this method
     * rethrows an IOException as SecureDriverException.
     */
    public String receiveEncrypt()
            throws SecureDriverException {
        int readCount = 0;
        String result = "";
        try {
            byte[] byteToLen = new byte[4];

            readCount = this.in.read(byteToLen, 0, 4);
            if (readCount != 4) {
                throw new SecureDriverException("total Len read Error!");
            }
            byteToLen = new byte[4];
            readCount = this.in.read(byteToLen, 0, 4);
            if (readCount != 4) {
                throw new SecureDriverException("total Len read Error!");
            }
            // The 4-byte buffer is replaced before each read, so the type is decoded from fresh
            // bytes.
            int type = netUtil.byteArrayToInt(byteToLen);

            // Type 14: the first string is decoded into a local, and the second becomes the
            // result.
            if (type == 14) {
                byteToLen = new byte[4];
                readCount = this.in.read(byteToLen, 0, 4);
                if (readCount != 4) {
                    throw new SecureDriverException("total Len read Error!");
                }
                int toLen = netUtil.byteArrayToInt(byteToLen);
                byte[] byteType = new byte[toLen];
                readCount = this.in.read(byteType, 0, toLen);
                if (readCount != toLen) {
                    throw new SecureDriverException("total Len read Error!");
                }
                String errorMsg = new String(byteType, chSet);

                byte[] byteError = new byte[4];
                readCount = this.in.read(byteError, 0, 4);
                if (readCount != 4) {
                    throw new SecureDriverException("total Len read Error!");
                }
                int errorLen = netUtil.byteArrayToInt(byteError);
                byte[] byteResult = new byte[errorLen];

                readCount = this.in.read(byteResult, 0, errorLen);
                if (readCount != errorLen) {
                    throw new SecureDriverException("total Len read Error!");
                }
                // The returned text is decoded as UTF-8 without changing its case.
                result = new String(byteResult, chSet);
            } else {
                LoggerUtil.info("CMD : " + type);
            }
        } catch (IOException e) {
            LoggerUtil.error("[NetSock.receiveEncrypt()] Fail!");
            LoggerUtil.error(e.getMessage());
            throw new SecureDriverException(e.getMessage());
        }
        return result;
    }

    /**
     * Same layout and length arithmetic as SendEncrypt, but with type 15. receiveDecrypt parses
     * the reply.
     */
    public void SendDecrypt(String cipherContext,
                            String policyKey,
                            String dbName,
                            String tableName,
                            String columnName,
                            String data)
            throws SecureDriverException {
        try {
            byte[] bEnc = null;
            byte[] cipherContext_msg = StringToByteFormat(cipherContext);
            byte[] policyKey_msg = StringToByteFormat(policyKey);
            byte[] dbName_msg = StringToByteFormat(dbName);
            byte[] tableName_msg = StringToByteFormat(tableName);
            byte[] columnName_msg = StringToByteFormat(columnName);
            byte[] data_msg = StringToByteFormat(data);

            bEnc = concatByteArray(cipherContext_msg, policyKey_msg);
            bEnc = concatByteArray(bEnc, dbName_msg);
            bEnc = concatByteArray(bEnc, tableName_msg);
            bEnc = concatByteArray(bEnc, columnName_msg);
            bEnc = concatByteArray(bEnc, data_msg);

            out.write(netUtil.intToByteArray(bEnc.length + 4));
            out.write(netUtil.intToByteArray(15));
            byte[] b_context = cipherContext.getBytes(chSet);
            out.write(netUtil.intToByteArray(b_context.length));
            out.write(b_context);
            byte[] b_key = policyKey.getBytes(chSet);
            out.write(netUtil.intToByteArray(b_key.length));
            out.write(b_key);
            byte[] b_db = dbName.getBytes(chSet);
            out.write(netUtil.intToByteArray(b_db.length));
            out.write(b_db);
            byte[] b_table = tableName.getBytes(chSet);
            out.write(netUtil.intToByteArray(b_table.length));
            out.write(b_table);
            byte[] b_column = columnName.getBytes(chSet);
            out.write(netUtil.intToByteArray(b_column.length));
            out.write(b_column);
            byte[] b_data = data.getBytes(chSet);
            out.write(netUtil.intToByteArray(b_data.length));
            out.write(b_data);

            this.out.flush();
        } catch (IOException e) {
            LoggerUtil.error("[NetSock.SendDecrypt()] Fail!");
            LoggerUtil.error(e.getMessage());
        }
    }

    /**
     * Reads the reply to SendDecrypt. It rejects a total length below 4, then for type 16 reads a
     * first length-prefixed string into a local and returns the second. Other types are logged and
     * yield "". An IOException becomes SecureDriverException.
     */
    public String receiveDecrypt()
            throws SecureDriverException {
        int readCount = 0;
        String result = "";

        try {
            byte[] byteToLen = new byte[4];
            readCount = this.in.read(byteToLen, 0, 4);
            if (readCount != 4) {
                throw new SecureDriverException("total Len read Error!");
            }
            int totalLen = netUtil.byteArrayToInt(byteToLen);
            // A total under 4 cannot even hold the type word, so it is rejected before the type is
            // read.
            if (totalLen < 4) {
                throw new SecureDriverException("Total Length Error!");
            }

            byteToLen = new byte[4];
            readCount = this.in.read(byteToLen, 0, 4);
            if (readCount != 4) {
                throw new SecureDriverException("total Len read Error!");
            }

            int type = netUtil.byteArrayToInt(byteToLen);

            // Type 16 has the same two-string body as type 14 in receiveEncrypt.
            if (type == 16) {
                byteToLen = new byte[4];
                readCount = this.in.read(byteToLen, 0, 4);
                if (readCount != 4) {
                    throw new SecureDriverException("total Len read Error!");
                }
                int errorLen = netUtil.byteArrayToInt(byteToLen);
                byte[] byteType = new byte[errorLen];

                readCount = this.in.read(byteType, 0, errorLen);
                if (readCount != errorLen) {
                    throw new SecureDriverException("total Len read Error!");
                }
                String errormsg = new String(byteType, chSet);

                byte[] byteErrorMsg = new byte[4];
                readCount = this.in.read(byteErrorMsg, 0, 4);
                if (readCount != 4) {
                    throw new SecureDriverException("total Len read Error!");
                }
                int errorLen_tmp = netUtil.byteArrayToInt(byteErrorMsg);
                byte[] byteResult = new byte[errorLen_tmp];

                readCount = this.in.read(byteResult, 0, errorLen_tmp);
                if (readCount != errorLen_tmp) {
                    throw new SecureDriverException("total Len read Error!");
                }
                result = new String(byteResult, chSet);
            } else {
                LoggerUtil.info("CMD : " + type);
            }
        } catch (IOException e) {
            LoggerUtil.error("[NetSock.ReceiveDecrypt()] Fail!");
            LoggerUtil.error(e.getMessage());
            throw new SecureDriverException(e.getMessage());
        }
        return result;
    }

    /**
     * Parses the reply to SendFuncMsg. Type 11 marks the login as successful and carries a count
     * of function policies. Each becomes a FunctionContext filled with name, return type, crypto
     * mode, column, policy, cipher context and input parameters, and is stored in
     * QueryContextCache. Any other type clears isLogin and reads one error string. An IOException
     * becomes SecureDriverException, while a NumberFormatException from a parameter field passes
     * through unwrapped.
     */
    public void FuncReceivePolicy()
            throws SecureDriverException {
        try {
            byte[] byteToLen = new byte[4];
            int readCount = 0;
            int i;

            readCount = this.in.read(byteToLen, 0, 4);
            if (readCount != 4) {
                throw new SecureDriverException("total Len read Error!");
            }
            int totalLen = netUtil.byteArrayToInt(byteToLen);
            if (totalLen < 4) {
                throw new SecureDriverException("Total Length Error!");
            }

            // byteToLen is reused for the type word; the read overwrites its earlier contents.
            readCount = this.in.read(byteToLen, 0, 4);
            if (readCount != 4) {
                throw new SecureDriverException("total Len read Error!");
            }
            int type = netUtil.byteArrayToInt(byteToLen);

            if (type == 11)
            {
                FunctionContext functionContext;
                ColumnContext columnContext;

                // Set before parsing, so isLogin stays true even if a later field throws and ends
                // the loop early.
                this.isLogin = true;

                byteToLen = new byte[4];
                readCount = this.in.read(byteToLen, 0, 4);
                if (readCount != 4) {
                    throw new SecureDriverException("total Len read Error!");
                }
                // A count of 0 or less skips the loop, and nothing is cached.
                int totalPolicyCount = netUtil.byteArrayToInt(byteToLen);
                for (i = 0; i < totalPolicyCount; ++i) {

                    functionContext = new FunctionContext();
                    functionContext.setColumnMode(ColumnMode.FUNCTION);

                    byteToLen = new byte[4];
                    readCount = this.in.read(byteToLen, 0, 4);
                    if (readCount != 4) {
                        throw new SecureDriverException("total Len read Error!");
                    }
                    int functionNameLen = netUtil.byteArrayToInt(byteToLen);
                    byte[] byteFunctionName = new byte[functionNameLen];

                    readCount = this.in.read(byteFunctionName, 0, functionNameLen);
                    if (readCount != functionNameLen) {
                        throw new SecureDriverException("total Len read Error!");
                    }
                    String functionName = new String(byteFunctionName, chSet);
                    // Names are uppercased before use as cache keys, so lookups must use uppercase
                    // names.
                    functionContext.setFunctionName(functionName.toUpperCase());

                    byteToLen = new byte[4];
                    readCount = this.in.read(byteToLen, 0, 4);
                    if (readCount != 4) {
                        throw new SecureDriverException("total Len read Error!");
                    }
                    int functionReturnLen = netUtil.byteArrayToInt(byteToLen);
                    byte[] byteFunctionReturn = new byte[functionReturnLen];

                    readCount = this.in.read(byteFunctionReturn, 0,
                            functionReturnLen);
                    if (readCount != functionReturnLen) {
                        throw new SecureDriverException("total Len read Error!");
                    }
                    // functionName is reused to hold the return-type text; the context already
                    // holds the name from the step above.
                    functionName = new String(byteFunctionReturn, chSet);
                    FunctionReturnType functionReturnType = null;

                    // Matching ignores case. Any text other than Number, VARCHAR, Date or None
                    // leaves the return type null.
                    if (functionName.equalsIgnoreCase("Number")) {
                        functionReturnType = FunctionReturnType.NUMBER;
                    } else if (functionName.equalsIgnoreCase("VARCHAR")) {
                        functionReturnType = FunctionReturnType.VARCHAR;
                    } else if (functionName.equalsIgnoreCase("Date")) {
                        functionReturnType = FunctionReturnType.DATE;
                    } else if (functionName.equalsIgnoreCase("None")) {
                        functionReturnType = FunctionReturnType.NONE;
                    }

                    functionContext.setFunctionReturnType(functionReturnType);

                    byteToLen = new byte[4];
                    readCount = this.in.read(byteToLen, 0, 4);
                    if (readCount != 4) {
                        throw new SecureDriverException("total Len read Error!");
                    }
                    int cryptoModeLen = netUtil.byteArrayToInt(byteToLen);
                    byte[] byteCryptoMode = new byte[cryptoModeLen];

                    readCount = this.in.read(byteCryptoMode, 0, cryptoModeLen);
                    if (readCount != cryptoModeLen) {
                        throw new SecureDriverException("total Len read Error!");
                    }
                    String cryptoMode = new String(byteCryptoMode, chSet);
                    CryptoMode enumCryptoMode = null;

                    // Unrecognized crypto-mode text leaves the function's mode null, whereas the
                    // parameter modes below fall back to NONE.
                    if (cryptoMode.equalsIgnoreCase("Encrypt")) {
                        enumCryptoMode = CryptoMode.ENCRYPT;
                    } else if (cryptoMode.equalsIgnoreCase("Decrypt")) {
                        enumCryptoMode = CryptoMode.DECRYPT;
                    } else if (cryptoMode.equalsIgnoreCase("None")) {
                        enumCryptoMode = CryptoMode.NONE;
                    }

                    functionContext.setCryptoMode(enumCryptoMode);

                    byteToLen = new byte[4];
                    readCount = this.in.read(byteToLen, 0, 4);
                    if (readCount != 4) {
                        throw new SecureDriverException("total Len read Error!");
                    }
                    int databaseNameLen = netUtil.byteArrayToInt(byteToLen);
                    byte[] byteDatabaseName = new byte[databaseNameLen];

                    readCount = this.in.read(byteDatabaseName, 0,
                            databaseNameLen);
                    if (readCount != databaseNameLen) {
                        throw new SecureDriverException("total Len read Error!");
                    }
                    // Database, user, table and column arrive in that order, and each is
                    // uppercased so the key built below matches the uppercase keys of the maps.
                    String databaseName = new String(byteDatabaseName, chSet)
                            .toUpperCase();

                    byteToLen = new byte[4];
                    readCount = this.in.read(byteToLen, 0, 4);
                    if (readCount != 4) {
                        throw new SecureDriverException("total Len read Error!");
                    }
                    int userNameLen = netUtil.byteArrayToInt(byteToLen);
                    byte[] byteUserName = new byte[userNameLen];

                    readCount = this.in.read(byteUserName, 0, userNameLen);
                    if (readCount != userNameLen) {
                        throw new SecureDriverException("total Len read Error!");
                    }
                    String userName = new String(byteUserName, chSet)
                            .toUpperCase();

                    byteToLen = new byte[4];
                    readCount = this.in.read(byteToLen, 0, 4);
                    if (readCount != 4) {
                        throw new SecureDriverException("total Len read Error!");
                    }
                    int tableNameLen = netUtil.byteArrayToInt(byteToLen);
                    byte[] byteTableName = new byte[tableNameLen];

                    readCount = this.in.read(byteTableName, 0, tableNameLen);
                    if (readCount != tableNameLen) {
                        throw new SecureDriverException("total Len read Error!");
                    }

                    String tableName = new String(byteTableName, chSet)
                            .toUpperCase();
                    byteToLen = new byte[4];

                    readCount = this.in.read(byteToLen, 0, 4);
                    if (readCount != 4) {
                        throw new SecureDriverException("total Len read Error!");
                    }
                    int columnNameLen = netUtil.byteArrayToInt(byteToLen);
                    byte[] byteColumnName = new byte[columnNameLen];

                    readCount = this.in.read(byteColumnName, 0, columnNameLen);
                    if (readCount != columnNameLen) {
                        throw new SecureDriverException("total Len read Error!");
                    }
                    String columnName = new String(byteColumnName, chSet)
                            .toUpperCase();
                    functionContext.setColumnName(columnName);
                    StringBuffer buffer = new StringBuffer();

                    // The lookup key is the four parts joined without separators. For example,
                    // database DB1, user U1, table EMP and column SAL give DB1U1EMPSAL. Both maps
                    // must use the same form, and a missing entry stores null in the context.
                    buffer.append(databaseName);
                    buffer.append(userName);
                    buffer.append(tableName);
                    buffer.append(columnName);
                    // policies must be set beforehand; a null map throws NullPointerException on
                    // the get below.
                    HashMap policyMap = this.policies;
                    HashMap cipherMap = this.sc.getCipherContexts();
                    functionContext.setPolicyInfo((PolicyInfo) policyMap.get(buffer.toString()));
                    functionContext.setCipherContext((CipherContext) cipherMap.get(buffer.toString()));

                    byteToLen = new byte[4];
                    readCount = this.in.read(byteToLen, 0, 4);
                    if (readCount != 4) {
                        throw new SecureDriverException("total Len read Error!");
                    }

                    // Each input parameter carries six length-prefixed fields: crypto mode, a
                    // numeric text, database user, database, table and target column. Only the
                    // mode and the column are stored on the ColumnContext.
                    int inputParamCount = netUtil.byteArrayToInt(byteToLen);
                    for (int j = 0; j < inputParamCount; ++j) {
                        columnContext = new ColumnContext();
                        CryptoMode paramCryptoMode = null;

                        byteToLen = new byte[4];
                        readCount = this.in.read(byteToLen, 0, 4);
                        if (readCount != 4) {
                            throw new SecureDriverException(
                                    "total Len read Error!");
                        }
                        int dataTypeLen = netUtil.byteArrayToInt(byteToLen);
                        byte[] dataType = new byte[dataTypeLen];

                        readCount = this.in.read(dataType, 0,
                                dataTypeLen);
                        if (readCount != dataTypeLen) {
                            throw new SecureDriverException(
                                    "total Len read Error!");
                        }
                        String datatypeName = new String(dataType, chSet);
                        // Matching ignores case; any text other than encrypt or decrypt gives
                        // NONE.
                        if (datatypeName.equalsIgnoreCase("encrypt")) {
                            paramCryptoMode = CryptoMode.ENCRYPT;
                        } else if (datatypeName.equalsIgnoreCase("decrypt")) {
                            paramCryptoMode = CryptoMode.DECRYPT;
                        } else {
                            paramCryptoMode = CryptoMode.NONE;
                        }
                        columnContext.setCryptoMode(paramCryptoMode);

                        byteToLen = new byte[4];
                        readCount = this.in.read(byteToLen, 0, 4);
                        if (readCount != 4) {
                            throw new SecureDriverException("total Len read Error!");
                        }
                        // The numeric text must parse as an int. Otherwise Integer.valueOf throws
                        // NumberFormatException, which the IOException handler below does not
                        // catch.
                        int isCallLen = netUtil.byteArrayToInt(byteToLen);
                        byte[] ibytecall = new byte[isCallLen];

                        readCount = this.in.read(ibytecall, 0, isCallLen);
                        if (readCount != isCallLen) {
                            throw new SecureDriverException("total Len read Error!");
                        }
                        // numeric field, only parsed
                        Integer.valueOf(new String(ibytecall, chSet));

                        byteToLen = new byte[4];
                        readCount = this.in.read(byteToLen, 0, 4);
                        if (readCount != 4) {
                            throw new SecureDriverException(
                                    "total Len read Error!");
                        }
                        // Within a parameter, the user name comes before the database name, the
                        // reverse of the function-level order above.
                        int iDBUserNameLen = netUtil.byteArrayToInt(byteToLen);
                        byte[] iByteDBUserName = new byte[iDBUserNameLen];

                        readCount = this.in.read(iByteDBUserName, 0, iDBUserNameLen);
                        if (readCount != iDBUserNameLen) {
                            throw new SecureDriverException("total Len read Error!");
                        }
                        String iDBUserName = new String(iByteDBUserName, chSet)
                                .toUpperCase();


                        byteToLen = new byte[4];
                        readCount = this.in.read(byteToLen, 0, 4);
                        if (readCount != 4) {
                            throw new SecureDriverException("total Len read Error!");
                        }
                        int iDatabaseNameLen = netUtil.byteArrayToInt(byteToLen);
                        byte[] iByteDatabaseName = new byte[iDatabaseNameLen];

                        readCount = this.in.read(iByteDatabaseName, 0, iDatabaseNameLen);
                        if (readCount != iDatabaseNameLen) {
                            throw new SecureDriverException("total Len read Error!");
                        }
                        String iDatabaseName = new String(iByteDatabaseName, chSet)
                                .toUpperCase();

                        byteToLen = new byte[4];
                        readCount = this.in.read(byteToLen, 0, 4);
                        if (readCount != 4) {
                            throw new SecureDriverException("total Len read Error!");
                        }
                        int iTableNameLen = netUtil.byteArrayToInt(byteToLen);
                        byte[] iByteTableName = new byte[iTableNameLen];

                        readCount = this.in.read(iByteTableName, 0, iTableNameLen);
                        if (readCount != iTableNameLen) {
                            throw new SecureDriverException("total Len read Error!");
                        }
                        String iTableName = new String(iByteTableName, chSet).toUpperCase();

                        byteToLen = new byte[4];
                        readCount = this.in.read(byteToLen, 0, 4);
                        if (readCount != 4) {
                            throw new SecureDriverException("total Len read Error!");
                        }
                        int iTargetColumnLen = netUtil.byteArrayToInt(byteToLen);
                        byte[] byteTargetCol = new byte[iTargetColumnLen];

                        readCount = this.in.read(byteTargetCol, 0, iTargetColumnLen);
                        if (readCount != iTargetColumnLen) {
                            throw new SecureDriverException("total Len read Error!");
                        }
                        String targetColumn = new String(byteTargetCol, chSet).toUpperCase();

                        columnContext.setColumnName(targetColumn);

                        // Parameters are appended in the order received.
                        functionContext.addInputParameter(columnContext);
                    }
                    // The cache key is the uppercased name already set on the context.
                    this.qcc.putFunctionCryptoList(functionContext.getFunctionName(), functionContext);

                }

            } else {
                // Error reply: isLogin is cleared and the error text is read off the stream, but
                // it is neither returned nor thrown, so the method returns normally.
                this.isLogin = false;

                byteToLen = new byte[4];
                readCount = this.in.read(byteToLen, 0, 4);
                if (readCount != 4) {
                    throw new SecureDriverException("total Len read Error!");
                }
                int errorMsgLen = netUtil.byteArrayToInt(byteToLen);
                byte[] byteErrorMsg = new byte[errorMsgLen];

                readCount = this.in.read(byteErrorMsg, 0, errorMsgLen);
                if (readCount != errorMsgLen) {
                    throw new SecureDriverException("total Len read Error!");
                }
                String errorMsg = new String(byteErrorMsg, chSet);
            }
        } catch (IOException e) {
            LoggerUtil.error("[NetSock.FuncReceivePolicy()] Fail!");
            LoggerUtil.error(e.getMessage());
            throw new SecureDriverException("Policy receive failed");
        }
    }

    /**
     * Parses the reply to SendProcMsg. Unlike FuncReceivePolicy, almost every string field is
     * Base64 text of ARIA ciphertext under seed_key and seed_iv, and is decoded and decrypted
     * before use. Type 7 sets isLogin and carries procedure policies. Each ProcedureContext gets a
     * name, a return type and a list of column or parameter contexts, and is stored in
     * QueryContextCache under its uppercase name. Other types clear isLogin. IOException and
     * padding or block-size failures become SecureDriverException.
     */
    public void ProcReceivePolicy()
            throws SecureDriverException {
        try {
            byte[] byteToLen = new byte[4];
            int readCount = 0;
            int i;

            // One decrypt Cipher is built before reading and reused for every field; each doFinal
            // leaves it ready for the next independent value.
            Cipher cipher = new CipherContext("ARIA", this.seed_key, this.seed_iv).getDecCipher();

            readCount = this.in.read(byteToLen, 0, 4);
            if (readCount != 4) {
                throw new SecureDriverException("total Len read Error!");
            }
            int totalLen = netUtil.byteArrayToInt(byteToLen);
            if (totalLen < 4) {
                throw new SecureDriverException("Total Length Error!");
            }

            readCount = this.in.read(byteToLen, 0, 4);
            if (readCount != 4) {
                throw new SecureDriverException("total Len read Error!");
            }
            int type = netUtil.byteArrayToInt(byteToLen);

            if (type == 7)
            {
                ProcedureContext procedureContext;
                ColumnContext columnContext;

                this.isLogin = true;

                byteToLen = new byte[4];
                readCount = this.in.read(byteToLen, 0, 4);
                if (readCount != 4) {
                    throw new SecureDriverException("total Len read Error!");
                }
                int totalPolicyCount = netUtil.byteArrayToInt(byteToLen);
                for (i = 0; i < totalPolicyCount; ++i) {
                    procedureContext = new ProcedureContext();
                    procedureContext.setDMLState(DMLState.PROCEDURE);
                    // Every procedure parsed here is marked as needing crypto.
                    procedureContext.setIsCrypto(true);

                    byteToLen = new byte[4];
                    readCount = this.in.read(byteToLen, 0, 4);
                    if (readCount != 4) {
                        throw new SecureDriverException("total Len read Error!");
                    }
                    int procedureNameLen = netUtil.byteArrayToInt(byteToLen);
                    byte[] byteProcedureName = new byte[procedureNameLen];

                    readCount = this.in.read(byteProcedureName, 0, procedureNameLen);
                    if (readCount != procedureNameLen) {
                        throw new SecureDriverException("total Len read Error!");
                    }
                    // Base64 decoding comes before decryption, and the plaintext is read as UTF-8
                    // and uppercased.
                    byteProcedureName = cipher.doFinal(SecureBase64.decode(byteProcedureName));
                    String procedureName = new String(byteProcedureName, chSet)
                            .toUpperCase();
                    procedureContext.setProcedureName(procedureName);

                    byteToLen = new byte[4];
                    readCount = this.in.read(byteToLen, 0, 4);
                    if (readCount != 4) {
                        throw new SecureDriverException("total Len read Error!");
                    }
                    int procedureReturnLen = netUtil.byteArrayToInt(byteToLen);
                    byte[] byteProcedureReturn = new byte[procedureReturnLen];

                    readCount = this.in.read(byteProcedureReturn, 0, procedureReturnLen);
                    if (readCount != procedureReturnLen) {
                        throw new SecureDriverException("total Len read Error!");
                    }

                    byteProcedureReturn = cipher.doFinal(SecureBase64.decode(byteProcedureReturn));
                    String procedureReturn = new String(byteProcedureReturn, chSet);
                    ProcedureReturnType procedureReturnType = null;

                    // Anything other than DataSet, RowCount or Value, in any case, leaves the
                    // return type null.
                    if (procedureReturn.equalsIgnoreCase("DataSet")) {
                        procedureReturnType = ProcedureReturnType.RESULTDATASET;
                    } else if (procedureReturn.equalsIgnoreCase("RowCount")) {
                        procedureReturnType = ProcedureReturnType.ROWCOUNT;
                    } else if (procedureReturn.equalsIgnoreCase("Value")) {
                        procedureReturnType = ProcedureReturnType.VALUE;
                    }
                    procedureContext.setProcedureReturnType(procedureReturnType);

                    byteToLen = new byte[4];
                    readCount = this.in.read(byteToLen, 0, 4);
                    if (readCount != 4) {
                        throw new SecureDriverException("total Len read Error!");
                    }
                    int paramCount = netUtil.byteArrayToInt(byteToLen);
                    for (int j = 0; j < paramCount; ++j) {
                        columnContext = new ColumnContext();

                        ColumnMode columnMode = null;

                        byteToLen = new byte[4];
                        readCount = this.in.read(byteToLen, 0, 4);
                        if (readCount != 4) {
                            throw new SecureDriverException("total Len read Error!");
                        }
                        int columnModeLen = netUtil.byteArrayToInt(byteToLen);
                        byte[] byteColumnMode = new byte[columnModeLen];

                        readCount = this.in.read(byteColumnMode, 0, columnModeLen);
                        if (readCount != columnModeLen) {
                            throw new SecureDriverException("total Len read Error!");
                        }
                        byteColumnMode = cipher.doFinal(SecureBase64.decode(byteColumnMode));
                        String columnModeString = new String(byteColumnMode, chSet);

                        // Only the text Column, in any case, puts the context in the column list
                        // with mode COLUMN. Anything else puts it in the parameter list with a
                        // null column mode. The context is added before its remaining fields are
                        // read, and the later setters change the same object the procedure holds.
                        if (columnModeString.equalsIgnoreCase("Column")) {
                            columnMode = ColumnMode.COLUMN;
                            procedureContext.addColumnContext(columnContext);
                        } else {
                            procedureContext.addParameterContext(columnContext);
                        }

                        columnContext.setColumnMode(columnMode);

                        byteToLen = new byte[4];
                        readCount = this.in.read(byteToLen, 0, 4);
                        if (readCount != 4) {
                            throw new SecureDriverException("total Len read Error!");
                        }
                        int dataTypeLen = netUtil.byteArrayToInt(byteToLen);
                        byte[] byteDataType = new byte[dataTypeLen];

                        readCount = this.in.read(byteDataType, 0, dataTypeLen);
                        if (readCount != dataTypeLen) {
                            throw new SecureDriverException("total Len read Error!");
                        }
                        // The data type is decrypted here, but no setter receives it.
                        byteDataType = cipher.doFinal(SecureBase64.decode(byteDataType));
                        String dataType = new String(byteDataType, chSet);

                        byteToLen = new byte[4];
                        readCount = this.in.read(byteToLen, 0, 4);
                        if (readCount != 4) {
                            throw new SecureDriverException("total Len read Error!");
                        }
                        int cryptoModeLen = netUtil.byteArrayToInt(byteToLen);
                        byte[] byteCryptoMode = new byte[cryptoModeLen];

                        readCount = this.in.read(byteCryptoMode, 0, cryptoModeLen);
                        if (readCount != cryptoModeLen) {
                            throw new SecureDriverException("total Len read Error!");
                        }
                        byteCryptoMode = cipher.doFinal(SecureBase64.decode(byteCryptoMode));
                        String cryptoMode = new String(byteCryptoMode, chSet);
                        CryptoMode enumCryptoMode = null;

                        // Any mode other than encrypt or decrypt falls back to NONE.
                        if (cryptoMode.equalsIgnoreCase("encrypt")) {
                            enumCryptoMode = CryptoMode.ENCRYPT;
                        } else if (cryptoMode.equalsIgnoreCase("decrypt")) {
                            enumCryptoMode = CryptoMode.DECRYPT;
                        } else {
                            enumCryptoMode = CryptoMode.NONE;
                        }
                        columnContext.setCryptoMode(enumCryptoMode);

                        // unused field, read without decrypting
                        byteToLen = new byte[4];
                        readCount = this.in.read(byteToLen, 0, 4);
                        if (readCount != 4) {
                            throw new SecureDriverException("total Len read Error!");
                        }
                        int unusedFieldLen = netUtil.byteArrayToInt(byteToLen);
                        byte[] byteUnusedField = new byte[unusedFieldLen];

                        readCount = this.in.read(byteUnusedField, 0, unusedFieldLen);
                        if (readCount != unusedFieldLen) {
                            throw new SecureDriverException("total Len read Error!");
                        }

                        byteToLen = new byte[4];
                        readCount = this.in.read(byteToLen, 0, 4);
                        if (readCount != 4) {
                            throw new SecureDriverException("total Len read Error!");
                        }
                        // Database, user, table and column follow in that order, each decrypted
                        // and uppercased for the key built below.
                        int databaseNameLen = netUtil.byteArrayToInt(byteToLen);
                        byte[] byteDatabaseName = new byte[databaseNameLen];

                        readCount = this.in.read(byteDatabaseName, 0, databaseNameLen);
                        if (readCount != databaseNameLen) {
                            throw new SecureDriverException("total Len read Error!");
                        }
                        byteDatabaseName = cipher.doFinal(SecureBase64.decode(byteDatabaseName));
                        String databaseName = new String(byteDatabaseName, chSet)
                                .toUpperCase();

                        byteToLen = new byte[4];
                        readCount = this.in.read(byteToLen, 0, 4);
                        if (readCount != 4) {
                            throw new SecureDriverException("total Len read Error!");
                        }
                        int userNameLen = netUtil.byteArrayToInt(byteToLen);
                        byte[] byteUserName = new byte[userNameLen];

                        readCount = this.in.read(byteUserName, 0, userNameLen);
                        if (readCount != userNameLen) {
                            throw new SecureDriverException("total Len read Error!");
                        }
                        byteUserName = cipher.doFinal(SecureBase64.decode(byteUserName));
                        String userName = new String(byteUserName, chSet)
                                .toUpperCase();

                        byteToLen = new byte[4];
                        readCount = this.in.read(byteToLen, 0, 4);
                        if (readCount != 4) {
                            throw new SecureDriverException("total Len read Error!");
                        }
                        int tableNameLen = netUtil.byteArrayToInt(byteToLen);
                        byte[] byteTableName = new byte[tableNameLen];

                        readCount = this.in.read(byteTableName, 0, tableNameLen);
                        if (readCount != tableNameLen) {
                            throw new SecureDriverException("total Len read Error!");
                        }
                        byteTableName = cipher.doFinal(SecureBase64.decode(byteTableName));
                        String tableName = new String(byteTableName, chSet)
                                .toUpperCase();

                        byteToLen = new byte[4];
                        readCount = this.in.read(byteToLen, 0, 4);
                        if (readCount != 4) {
                            throw new SecureDriverException("total Len read Error!");
                        }
                        int columnNameLen = netUtil.byteArrayToInt(byteToLen);
                        byte[] byteColumnName = new byte[columnNameLen];

                        readCount = this.in.read(byteColumnName, 0, columnNameLen);
                        if (readCount != columnNameLen) {
                            throw new SecureDriverException("total Len read Error!");
                        }

                        byteColumnName = cipher.doFinal(SecureBase64.decode(byteColumnName));
                        String columnName = new String(byteColumnName, chSet)
                                .toUpperCase();
                        columnContext.setColumnName(columnName);
                        StringBuffer buffer = new StringBuffer();

                        // Same key form as in FuncReceivePolicy: the four uppercase parts joined
                        // with no separator.
                        buffer.append(databaseName);
                        buffer.append(userName);
                        buffer.append(tableName);
                        buffer.append(columnName);
                        HashMap policyMap = this.policies;

                        HashMap cipherMap = this.sc.getCipherContexts();
                        columnContext.setPolicyInfo((PolicyInfo) policyMap.get(buffer.toString()));
                        columnContext.setCipherContext((CipherContext) cipherMap.get(buffer.toString()));
                    }
                    // The procedure is cached only after all its parameters are read, so a failure
                    // mid-procedure leaves that procedure out of the cache.
                    this.qcc.putProcedureCryptoList(procedureName,
                            procedureContext);
                }

            } else {
                // On error the text is decrypted too and then dropped; isLogin becomes false and
                // the method returns normally.
                this.isLogin = false;

                byteToLen = new byte[4];
                readCount = this.in.read(byteToLen, 0, 4);
                if (readCount != 4) {
                    throw new SecureDriverException("total Len read Error!");
                }
                int errorMsgLen = netUtil.byteArrayToInt(byteToLen);
                byte[] byteErrorMsg = new byte[errorMsgLen];

                readCount = this.in.read(byteErrorMsg, 0, errorMsgLen);
                if (readCount != errorMsgLen) {
                    throw new SecureDriverException("total Len read Error!");
                }
                byteErrorMsg = cipher.doFinal(SecureBase64.decode(byteErrorMsg));
                String errorMsg = new String(byteErrorMsg, chSet);
            }
        } catch (IOException e) {
            LoggerUtil.error("[NetSock.ProcReceivePolicy()] Fail!");
            LoggerUtil.error(e.getMessage());
            throw new SecureDriverException("Policy receive failed");
        }catch (BadPaddingException e) {
            LoggerUtil.error(e.getMessage());
            throw new SecureDriverException(e.getMessage());
        }catch (IllegalBlockSizeException e) {
            LoggerUtil.error(e.getMessage());
            throw new SecureDriverException(e.getMessage());
        }
    }

    /**
     * Parses a type 105 reply into a map of PolicyInfo keyed by SID value + user + table + column.
     * As side effects it registers one CipherContext per key in the SecureContext map and records
     * keyword column names in its keyword vector. Length words are read with a single checked
     * read, and field bodies with Read, which loops until the full length arrives. Type 106 clears
     * isLogin and returns null, and any other type reads one message and returns the empty map.
     */
    public HashMap ReceiveSubCryptoPolicy()
            throws SecureDriverException {
        HashMap policys = new HashMap<>();

        try {
            byte[] byteToLen = new byte[4];

            byte[] byteToInt = new byte[4];
            int readCount = 0;
            int i;
            CipherContext cipherContext;

            Cipher cipher = new CipherContext("ARIA", this.seed_key, this.seed_iv).getDecCipher();

            readCount = this.in.read(byteToLen, 0, 4);
            if (readCount != byteToLen.length) {
                throw new SecureDriverException("total Len read Error!");
            }
            // netUtil.byteToint decodes the two header words, while the per-field lengths below
            // use netUtil.byteArrayToInt.
            int totalLen = netUtil.byteToint(byteToLen);

            if (totalLen < 4) {
                throw new SecureDriverException("Total Length Error!");
            }

            readCount = this.in.read(byteToInt, 0, byteToInt.length);
            if (readCount != byteToInt.length) {
                throw new SecureDriverException("total Len read Error!");
            }
            int type = netUtil.byteToint(byteToInt);

            if (type == 105) {
                PolicyInfo policy = null;

                // isLogin is set before the rows are parsed and stays true if a row fails.
                this.isLogin = true;

                byteToInt = new byte[4];
                readCount = this.in.read(byteToInt, 0, 4);
                if (readCount != 4) {
                    throw new SecureDriverException("total Len read Error!");
                }
                int totalPolicyCount = netUtil.byteArrayToInt(byteToInt);
                // Insertion position in the shared keyword vector. It starts at 0 on every call,
                // so the names added by this call go to the front, in arrival order, ahead of
                // names kept from earlier calls. For example [X] plus new A and B becomes [A, B,
                // X].
                int policyRowIndex = 0;
                for (i = 0; i < totalPolicyCount; ++i) {

                    String orgDBSID = null;

                    byteToInt = new byte[4];
                    readCount = this.in.read(byteToInt, 0, 4);
                    if (readCount != byteToInt.length) {
                        throw new SecureDriverException("total Len read Error!");
                    }
                    int orgDBSidLen = netUtil.byteArrayToInt(byteToInt);
                    byte[] byteOrgDBSid = new byte[orgDBSidLen];

                    // The SID field's content is not decoded: any non-empty field yields the
                    // literal "SID". An empty field leaves orgDBSID null, which the key
                    // concatenation later renders as the text "null".
                    readCount = Read(this.in, byteOrgDBSid, orgDBSidLen);
                    if (readCount > 0) {
                        orgDBSID = "SID";
                    }

                    String orgDBUID = null;

                    byteToInt = new byte[4];
                    readCount = this.in.read(byteToInt, 0, 4);
                    if (readCount != byteToInt.length) {
                        throw new SecureDriverException(
                                "total Len read Error!");
                    }
                    int orgDBUidLen = netUtil.byteArrayToInt(byteToInt);
                    byte[] byteOrgDBUid = new byte[orgDBUidLen];

                    // In the same way, a non-empty user field is replaced by the DB user from
                    // SecureContext, and an empty one stays null.
                    readCount = Read(this.in, byteOrgDBUid, orgDBUidLen);
                    if (readCount > 0) {
                        orgDBUID = this.sc.getDBuser();
                    }

                    String orgTableName = null;

                    byteToInt = new byte[4];
                    readCount = this.in.read(byteToInt, 0, 4);
                    if (readCount != byteToInt.length) {
                        throw new SecureDriverException("total Len read Error!");
                    }
                    int orgTableNameLen = netUtil.byteArrayToInt(byteToInt);
                    byte[] byteOrgTableName = new byte[orgTableNameLen];

                    readCount = Read(this.in, byteOrgTableName, orgTableNameLen);
                    if (readCount > 0) {
                        // The table is Base64-decoded, decrypted and uppercased; an empty field
                        // stays null.
                        orgTableName = new String(cipher.doFinal(SecureBase64.decode(byteOrgTableName)), chSet).toUpperCase();
                    }

                    String orgDBColName = null;

                    byteToInt = new byte[4];
                    readCount = this.in.read(byteToInt, 0, 4);
                    if (readCount != byteToInt.length) {
                        throw new SecureDriverException("total Len read Error!");
                    }
                    int dbColNameLen = netUtil.byteArrayToInt(byteToInt);
                    byte[] byteOrgDBColName = new byte[dbColNameLen];

                    readCount = Read(this.in, byteOrgDBColName, dbColNameLen);
                    if (readCount > 0) {
                        orgDBColName = new String(cipher.doFinal(SecureBase64.decode(byteOrgDBColName)), chSet).toUpperCase();
                    }

                    // The four date and time fields are decrypted when present, but the PolicyInfo
                    // built below receives the fixed value 1111 in those four positions.
                    byte[] fromDate = null;

                    byteToInt = new byte[4];
                    readCount = this.in.read(byteToInt, 0, 4);
                    if (readCount != byteToInt.length) {
                        throw new SecureDriverException("total Len read Error!");
                    }
                    int fromDateLen = netUtil.byteArrayToInt(byteToInt);
                    byte[] byteFromDate = new byte[fromDateLen];

                    readCount = Read(this.in, byteFromDate, fromDateLen);
                    if (readCount > 0) {
                        fromDate = cipher.doFinal(SecureBase64.decode(byteFromDate));
                    }

                    byte[] toDate = null;

                    byteToInt = new byte[4];
                    readCount = this.in.read(byteToInt, 0, 4);
                    if (readCount != byteToInt.length) {
                        throw new SecureDriverException("total Len read Error!");
                    }
                    int toDateLen = netUtil.byteArrayToInt(byteToInt);
                    byte[] byteToDate = new byte[toDateLen];

                    readCount = Read(this.in, byteToDate, toDateLen);
                    if (readCount > 0) {
                        toDate = cipher.doFinal(SecureBase64.decode(byteToDate));
                    }

                    byte[] fromTime = null;

                    byteToInt = new byte[4];
                    readCount = this.in.read(byteToInt, 0, 4);
                    if (readCount != byteToInt.length) {
                        throw new SecureDriverException("total Len read Error!");
                    }
                    int fromTimeLen = netUtil.byteArrayToInt(byteToInt);
                    byte[] byteFromTime = new byte[fromTimeLen];

                    readCount = Read(this.in, byteFromTime, fromTimeLen);
                    if (readCount > 0) {
                        fromTime = cipher.doFinal(SecureBase64.decode(byteFromTime));
                    }

                    byte[] toTime = null;

                    byteToInt = new byte[4];
                    readCount = this.in.read(byteToInt, 0, 4);
                    if (readCount != byteToInt.length) {
                        throw new SecureDriverException("total Len read Error!");
                    }
                    int toTimeLen = netUtil.byteArrayToInt(byteToInt);
                    byte[] byteToTime = new byte[toTimeLen];

                    readCount = Read(this.in, byteToTime, toTimeLen);
                    if (readCount > 0) {
                        toTime = cipher.doFinal(SecureBase64.decode(byteToTime));
                    }

                    String algorithm = null;

                    byteToInt = new byte[4];
                    readCount = this.in.read(byteToInt, 0, 4);
                    if (readCount != byteToInt.length) {
                        throw new SecureDriverException("total Len read Error!");
                    }
                    int algorithmLen = netUtil.byteArrayToInt(byteToInt);
                    byte[] byteAlgorithm = new byte[algorithmLen];

                    readCount = Read(this.in, byteAlgorithm, algorithmLen);
                    if (readCount > 0) {
                        algorithm = new String(cipher.doFinal(SecureBase64.decode(byteAlgorithm)), chSet).toUpperCase();
                    }

                    byteToInt = new byte[4];
                    readCount = this.in.read(byteToInt, 0, 4);
                    if (readCount != byteToInt.length) {
                        throw new SecureDriverException("total Len read Error!");
                    }
                    int keyLen = netUtil.byteArrayToInt(byteToInt);
                    byte[] byteKey = new byte[keyLen];

                    readCount = Read(this.in, byteKey, keyLen);
                    // Key and IV are unwrapped twice: Base64 decode, decrypt, then Base64 decode
                    // again to get the raw bytes. Unlike the other fields there is no emptiness
                    // check, so an empty field still reaches doFinal.
                    byte[] key = SecureBase64.decode(cipher.doFinal(SecureBase64.decode(byteKey)));

                    byteToInt = new byte[4];
                    readCount = this.in.read(byteToInt, 0, 4);
                    if (readCount != byteToInt.length) {
                        throw new SecureDriverException("total Len read Error!");
                    }
                    int ivLen = netUtil.byteArrayToInt(byteToInt);
                    byte[] byteIV = new byte[ivLen];

                    readCount = Read(this.in, byteIV, ivLen);
                    byte[] byteIv = SecureBase64.decode(cipher.doFinal(SecureBase64.decode(byteIV)));

                    String b64 = null;

                    byteToInt = new byte[4];
                    readCount = this.in.read(byteToInt, 0, 4);
                    if (readCount != byteToInt.length) {
                        throw new SecureDriverException("total Len read Error!");
                    }
                    int b64Len = netUtil.byteArrayToInt(byteToInt);
                    byte[] byteb64 = new byte[b64Len];

                    readCount = Read(this.in, byteb64, b64Len);
                    if (readCount > 0) {
                        b64 = new String(cipher.doFinal(SecureBase64.decode(byteb64)), chSet).toUpperCase();
                    }

                    // new Boolean(String) is true only for the text true in any case. A missing
                    // field (null) or any other text gives false: TRUE gives true, YES gives
                    // false.
                    boolean isB64 = new Boolean(b64);

                    byte[] queryFilter = null;

                    byteToInt = new byte[4];
                    readCount = this.in.read(byteToInt, 0, 4);
                    if (readCount != byteToInt.length) {
                        throw new SecureDriverException("total Len read Error!");
                    }
                    int queryFilterLen = netUtil.byteArrayToInt(byteToInt);
                    byte[] byteQueryFilter = new byte[queryFilterLen];

                    readCount = Read(this.in, byteQueryFilter, queryFilterLen);
                    queryFilter = cipher.doFinal(SecureBase64.decode(byteQueryFilter));

                    String qf = new String(queryFilter, chSet).toUpperCase();

                    SubCryptoLocation subCryptoLocation = null;

                    // The text is uppercased and then compared ignoring case against front and
                    // end; anything else selects NONE.
                    if (qf.equalsIgnoreCase("front"))
                        subCryptoLocation = SubCryptoLocation.FRONT;
                    else if (qf.equalsIgnoreCase("end"))
                        subCryptoLocation = SubCryptoLocation.END;
                    else {
                        subCryptoLocation = SubCryptoLocation.NONE;
                    }

                    byteToInt = new byte[4];
                    readCount = this.in.read(byteToInt, 0, 4);
                    if (readCount != byteToInt.length) {
                        throw new SecureDriverException(
                                "total Len read Error!");
                    }
                    int keyword_queryOperationMsgLen = netUtil.byteArrayToInt(byteToInt);

                    byte[] byteKeyword_queryOperationMsg = new byte[keyword_queryOperationMsgLen];

                    readCount = Read(this.in, byteKeyword_queryOperationMsg, keyword_queryOperationMsgLen);

                    byte[] keywordSize_msg = cipher.doFinal(SecureBase64.decode(byteKeyword_queryOperationMsg));

                    // keywordSize must be decimal text. Otherwise Integer.valueOf throws
                    // NumberFormatException, which none of this method's catch clauses handle.
                    int keywordSize = Integer.valueOf(new String(keywordSize_msg, chSet).toUpperCase());

                    String queryMode = null;

                    byteToInt = new byte[4];
                    readCount = this.in.read(byteToInt, 0, 4);
                    if (readCount != byteToInt.length) {
                        throw new SecureDriverException("total Len read Error!");
                    }
                    int queryModeLen = netUtil.byteArrayToInt(byteToInt);
                    byte[] byteQueryMode = new byte[queryModeLen];

                    readCount = Read(this.in, byteQueryMode, queryModeLen);
                    if (readCount > 0) {
                        queryMode = new String(cipher.doFinal(SecureBase64.decode(byteQueryMode)), chSet).toUpperCase();
                    }

                    boolean queryMode_bool = new Boolean(queryMode);

                    String md = null;

                    byteToInt = new byte[4];
                    readCount = this.in.read(byteToInt, 0, 4);
                    if (readCount != byteToInt.length) {
                        throw new SecureDriverException("total Len read Error!");
                    }
                    int mdLen = netUtil.byteArrayToInt(byteToInt);
                    byte[] byteMd = new byte[mdLen];

                    readCount = Read(this.in, byteMd, mdLen);
                    if (readCount > 0) {
                        md = new String(cipher.doFinal(SecureBase64.decode(byteMd)), chSet).toUpperCase();
                    }

                    boolean isMD = new Boolean(md);

                    String isRandom = null;

                    byteToInt = new byte[4];
                    readCount = this.in.read(byteToInt, 0, 4);
                    if (readCount != byteToInt.length) {
                        throw new SecureDriverException(
                                "total Len read Error!");
                    }
                    int isRandomLen = netUtil.byteArrayToInt(byteToInt);
                    byte[] byteIsRandom = new byte[isRandomLen];

                    readCount = Read(this.in, byteIsRandom, isRandomLen);
                    if (readCount > 0) {
                        isRandom = new String(cipher.doFinal(SecureBase64.decode(byteIsRandom)), chSet).toUpperCase();
                    }

                    boolean isRandom_bool = new Boolean(isRandom);

                    // For SID "SID", user USER1, table EMP and column SAL, the key is
                    // SIDUSER1EMPSAL.
                    String policyKey = orgDBSID + orgDBUID + orgTableName + orgDBColName;

                    // The random algorithm comes from SecureContext, not from the reply.
                    policy = new PolicyInfo(orgDBSID, orgDBUID, orgTableName, orgDBColName, 1111, 1111, 1111, 1111, algorithm, key, byteIv, isB64, subCryptoLocation, keywordSize, queryMode_bool, this.sc.getRandomAlg());

                    policy.setIsMd(isMD);

                    policy.setIsRandome(isRandom_bool);
                    // When keys repeat within one reply, the first policy is kept.
                    if (!policys.containsKey(policyKey)) {
                        policys.put(policyKey, policy);
                    }

                    // Algorithms whose names start with SHA, in any case, are not recorded as
                    // keyword columns. A non-null name shorter than three characters makes
                    // substring throw StringIndexOutOfBoundsException.
                    if (algorithm != null && !algorithm.substring(0, 3).equalsIgnoreCase("SHA")) {
                        // short column names are qualified with the table name
                        String columnName;
                        // EMP with SAL gives EMP/SAL, while SALARY stays SALARY. A null
                        // orgDBColName, from an empty field, throws NullPointerException here.
                        if (orgDBColName.length() < 5) {
                            columnName = orgTableName + "/" + orgDBColName;
                        } else {
                            columnName = orgDBColName;
                        }
                        Vector keywordTable = this.sc.getTableKeyword();
                        // A name already in the vector is neither added nor counted, so
                        // policyRowIndex advances only for new names.
                        if (!keywordTable.contains(columnName)) {
                            keywordTable.add(policyRowIndex, columnName);
                            ++policyRowIndex;
                        }
                    } else {
                        LoggerUtil.info("[NetSock.ReceiveSubCrypto()] not keyword algorithm : " + algorithm);
                    }

                    // isRandom selects the four-argument CipherContext constructor that carries
                    // the flag. Algorithm, key and IV are taken back from the PolicyInfo getters.
                    if (isRandom_bool) {
                        cipherContext = new CipherContext(policy.getAlgorithm(), policy.getKey(), policy.getIv(), isRandom_bool);
                    } else {
                        cipherContext = new CipherContext(policy.getAlgorithm(), policy.getKey(), policy.getIv());
                    }

                    HashMap cMap = this.sc.getCipherContexts();
                    // The SecureContext map keeps the first context per key across calls, so a
                    // policy received again does not replace its cipher context.
                    if (!cMap.containsKey(policyKey)) {
                        cMap.put(policyKey, cipherContext);
                        System.out.println("[NetSock.java] Policy : " + policyKey);
                    }
                }
            } else if (type == 106) {
                this.isLogin = false;
                // A rejected login is reported as a null result, and the message is read off the
                // stream and dropped.
                policys = null;

                byteToInt = new byte[4];
                readCount = this.in.read(byteToInt, 0, 4);
                if (readCount != byteToInt.length) {
                    throw new SecureDriverException("total Len read Error!");
                }
                int messageLen = netUtil.byteArrayToInt(byteToInt);
                byte[] byteMessage = new byte[messageLen];

                readCount = this.in.read(byteMessage, 0, messageLen);
                if (readCount != byteMessage.length) {
                    throw new SecureDriverException("total Len read Error!");
                }
                String message = new String(byteMessage, chSet);
            } else {
                byteToInt = new byte[4];
                readCount = this.in.read(byteToInt, 0, 4);
                if (readCount != byteToInt.length) {
                    throw new SecureDriverException("total Len read Error!");
                }
                int messageLen = netUtil.byteArrayToInt(byteToInt);
                byte[] byteMessage = new byte[messageLen];

                readCount = this.in.read(byteMessage, 0, messageLen);
                if (readCount != byteMessage.length) {
                    throw new SecureDriverException("total Len read Error!");
                }

                String message = new String(byteMessage, chSet);
            }
        } catch (IOException e) {
            LoggerUtil.error("[NetSock.ReceiveSubCryptoPolicy()] Fail!");
            LoggerUtil.error(e.getMessage());
            throw new SecureDriverException(e.getMessage());
        }catch (BadPaddingException e) {
            LoggerUtil.error(e.getMessage());
            throw new SecureDriverException(e.getMessage());
        }catch (IllegalBlockSizeException e) {
            LoggerUtil.error(e.getMessage());
            throw new SecureDriverException(e.getMessage());
        }
        LoggerUtil.info("[ReceiveSubPolicy] policys size : " + (policys == null ? 0 : policys.size()));
        return policys;
    }

    /**
     * Variant for type 305 replies that reads every field through nextReadData and the getPolicy
     * helpers, each field a length-prefixed Base64 ARIA ciphertext, 25 per row in fixed order.
     * Dates become epoch milliseconds, and times the int value of their first two characters. The
     * map key uses fixed literals for database and user, while the received values go to
     * setOrgDBSid and setOrgDBUid. Type 306 clears isLogin and returns null.
     */
    public HashMap ReceiveSubCryptoPolicy_new()
            throws SecureDriverException {
        HashMap policys = new HashMap<>();

        try {
            byte[] byteToLen = new byte[4];

            byte[] byteToInt = new byte[4];
            int readCount = 0;
            int i;
            CipherContext cipherContext = null;

            // One decrypt Cipher serves all fields, because each doFinal resets it.
            Cipher cipher = new CipherContext("ARIA", this.seed_key, this.seed_iv).getDecCipher();

            readCount = this.in.read(byteToLen, 0, 4);
            if (readCount != 4) {
                throw new SecureDriverException("total Len read Error!");
            }
            int totalLen = netUtil.byteToint(byteToLen);

            if (totalLen < 4) {
                throw new SecureDriverException("Total Length Error!");
            }

            readCount = this.in.read(byteToInt, 0, 4);
            if (readCount != byteToInt.length) {
                throw new SecureDriverException("total Len read Error!");
            }
            int type = netUtil.byteToint(byteToInt);

            if (type == 305) {
                PolicyInfo policy = null;

                this.isLogin = true;

                byteToInt = new byte[4];
                readCount = this.in.read(byteToInt, 0, 4);
                if (readCount != 4) {
                    throw new SecureDriverException("total Len read Error!");
                }
                int totalPolicyCount = netUtil.byteArrayToInt(byteToInt);
                int policyRowIndex = 0;
                for (i = 0; i < totalPolicyCount; ++i) {

                    String orgDBSID = getPolicyStringData(cipher, nextReadData(in));

                    String orgDBUID = getPolicyStringData(cipher, nextReadData(in));

                    // Table and column are used as decrypted, without uppercasing, unlike
                    // ReceiveSubCryptoPolicy_keyValid.
                    String orgTableName = getPolicyStringData(cipher, nextReadData(in));

                    String orgDBColName = getPolicyStringData(cipher, nextReadData(in));

                    System.out.println("=========================================================");
                    System.out.println("[NetSock.ReceiveSubCryptoPolicy_newPolicy()] table/column : " + orgTableName + " / " + orgDBColName);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    String fromDateStr = getPolicyStringData(cipher, nextReadData(in));
                    System.out.println("[NetSock.ReceiveSubCryptoPolicy_newPolicy()] fromDate : " + fromDateStr);
                    // SimpleDateFormat parses in the JVM's default time zone, so the stored
                    // milliseconds depend on that zone. Text that does not begin with a yyyy-MM-dd
                    // value throws ParseException.
                    java.util.Date date = sdf.parse(fromDateStr);
                    long fromDate = date.getTime();

                    String toDateStr = getPolicyStringData(cipher, nextReadData(in));
                    System.out.println("[NetSock.ReceiveSubCryptoPolicy_newPolicy()] toDate : " + toDateStr);
                    date = sdf.parse(toDateStr);
                    long toDate = date.getTime();

                    String fromTimeStr = getPolicyStringData(cipher, nextReadData(in));
                    System.out.println("[NetSock.ReceiveSubCryptoPolicy_newPolicy()] fromTime : " + fromTimeStr);
                    // Only the first two characters are parsed: 09:30 gives 9, and text shorter
                    // than two characters makes substring throw.
                    int fromTime = Integer.parseInt(fromTimeStr.substring(0, 2));

                    String toTimeStr = getPolicyStringData(cipher, nextReadData(in));
                    System.out.println("[NetSock.ReceiveSubCryptoPolicy_newPolicy()] toTime : " + toTimeStr);
                    int toTime = Integer.parseInt(toTimeStr.substring(0, 2));

                    String algorithm = getPolicyStringData(cipher, nextReadData(in));
                    System.out.println("[NetSock.ReceiveSubCryptoPolicy_newPolicy()] algorithm : " + algorithm);

                    // getPolicyByteData undoes the Base64 and the encryption. The plaintext is
                    // itself Base64, so a second decode yields the raw key bytes passed to
                    // PolicyInfo.
                    byte[] key = getPolicyByteData(cipher, nextReadData(in));
                    byte[] temp_key = SecureBase64.decode(key);
                    String key_str = new String(temp_key);

                    byte[] iv = getPolicyByteData(cipher, nextReadData(in));
                    byte[] temp_iv = SecureBase64.decode(iv);
                    String iv_str = new String(temp_iv);

                    String isEnc_str = getPolicyStringData(cipher, nextReadData(in));
                    // True only for the text true in any case, as in ReceiveSubCryptoPolicy.
                    boolean isEncoding = new Boolean(isEnc_str).booleanValue();

                    String subLocation_str = getPolicyStringData(cipher, nextReadData(in));
                    SubCryptoLocation subCryptoLocation = null;

                    if (subLocation_str.equalsIgnoreCase("front")) {
                        subCryptoLocation = SubCryptoLocation.FRONT;
                    } else if(subLocation_str.equalsIgnoreCase("end")){
                        subCryptoLocation = SubCryptoLocation.END;
                    }else{
                        subCryptoLocation = SubCryptoLocation.NONE;
                    }

                    String keywordSize_str = getPolicyStringData(cipher, nextReadData(in));
                    int keywordSize = Integer.valueOf(keywordSize_str).intValue();

                    String queryMode_str = getPolicyStringData(cipher, nextReadData(in));
                    boolean queryMode = new Boolean(queryMode_str).booleanValue();

                    String md = getPolicyStringData(cipher, nextReadData(in));
                    boolean isMD = new Boolean(md).booleanValue();

                    String isRandom = getPolicyStringData(cipher, nextReadData(in));
                    boolean isRandom_bool = new Boolean(isRandom).booleanValue();
                    System.out.println("[NetSock.ReceiveSubCryptoPolicy_newPolicy()] use_random : " + isRandom_bool);
                    String SUID = getPolicyStringData(cipher, nextReadData(in));
                    System.out.println("[NetSock.ReceiveSubCryptoPolicy_newPolicy()] SUID : " + SUID);

                    String isAuthor = getPolicyStringData(cipher, nextReadData(in));
                    boolean isAuthor_bool = false;
                    // Only the numeric value 1 sets the flag: 1 and 01 give true, 0 and 2 give
                    // false, and non-numeric text throws NumberFormatException.
                    if(Integer.valueOf(isAuthor).intValue() == 1){
                        isAuthor_bool = true;
                    }

                    String isManager = getPolicyStringData(cipher, nextReadData(in));
                    boolean isManager_bool = false;
                    if(Integer.valueOf(isManager).intValue() == 1){
                        isManager_bool = true;
                    }

                    String defaultSU_str = getPolicyStringData(cipher, nextReadData(in));

                    String allowSU_str = getPolicyStringData(cipher, nextReadData(in));

                    String yoill_str = getPolicyStringData(cipher, nextReadData(in));
                    String yoill = yoill_str;
                    System.out.println("[NetSock.ReceiveSubCryptoPolicy_newPolicy()] yoill : " + yoill);

                    String mask_str = getPolicyStringData(cipher, nextReadData(in));

                    String nullValue_str = getPolicyStringData(cipher, nextReadData(in));

                    // The key and the PolicyInfo's database and user come from these literals.
                    // Rows with the same table and column therefore map to one key, and the first
                    // one wins.
                    String oldDB = "SID";
                    String oldUser = "DGUARD";

                    String policyKey = oldDB + oldUser + orgTableName + orgDBColName;


                    policy = new PolicyInfo(oldDB, oldUser, orgTableName, orgDBColName,
                            fromDate, toDate, fromTime, toTime, algorithm,
                            temp_key, temp_iv, isEncoding, subCryptoLocation,
                            keywordSize, queryMode, this.sc.getRandomAlg(), isAuthor_bool, isManager_bool, yoill, SUID);
                    // The received SID and user are kept on the policy itself through these
                    // setters.
                    policy.setOrgDBSid(orgDBSID);
                    policy.setOrgDBUid(orgDBUID);
                    policy.setIsMd(isMD);

                    policy.setIsRandome(isRandom_bool);
                    if (!policys.containsKey(policyKey)) {
                        policys.put(policyKey, policy);
                    }

                    if (algorithm != null && !algorithm.substring(0, 3).equalsIgnoreCase("SHA")) {
                        // short column names are qualified with the table name
                        String columnName;
                        if (orgDBColName.length() < 5) {
                            columnName = orgTableName + "/" + orgDBColName;
                        } else {
                            columnName = orgDBColName;
                        }
                        Vector keywordTable = this.sc.getTableKeyword();
                        if (!keywordTable.contains(columnName)) {
                            keywordTable.add(policyRowIndex, columnName);
                            ++policyRowIndex;
                        }
                    } else {
                        LoggerUtil.info("[NetSock.ReceiveSubCrypto()] not keyword algorithm : " + algorithm);
                    }

                    // This variant always uses the three-argument constructor; isRandom_bool
                    // reaches only the PolicyInfo.
                    cipherContext = new CipherContext(policy.getAlgorithm(), policy.getKey(), policy.getIv());

                    HashMap cMap = this.sc.getCipherContexts();
                    if (!cMap.containsKey(policyKey)) {
                        cMap.put(policyKey, cipherContext);
                        System.out.println("[NetSock.java] Policy : " + policyKey);
                    }
                    System.out.println("=========================================================");
                }
            } else if (type == 306) {
                // A rejected login is reported as a null map, as with type 106 in
                // ReceiveSubCryptoPolicy.
                this.isLogin = false;
                policys = null;

                byteToInt = new byte[4];
                readCount = this.in.read(byteToInt, 0, 4);
                if (readCount != byteToInt.length) {
                    throw new SecureDriverException("total Len read Error!");
                }
                int messageLen = netUtil.byteArrayToInt(byteToInt);
                byte[] byteMessage = new byte[messageLen];

                readCount = this.in.read(byteMessage, 0, messageLen);
                if (readCount != byteMessage.length) {
                    throw new SecureDriverException("total Len read Error!");
                }
                String message = new String(byteMessage, chSet);
            } else {
                byteToInt = new byte[4];
                readCount = this.in.read(byteToInt, 0, 4);
                if (readCount != byteToInt.length) {
                    throw new SecureDriverException("total Len read Error!");
                }
                int messageLen = netUtil.byteArrayToInt(byteToInt);
                byte[] byteMessage = new byte[messageLen];

                readCount = this.in.read(byteMessage, 0, messageLen);
                if (readCount != byteMessage.length) {
                    throw new SecureDriverException("total Len read Error!");
                }

                String message = new String(byteMessage, chSet);
            }
        }catch (Exception e) {
            // Catching Exception wraps ParseException, NumberFormatException and
            // NullPointerException from field decoding, as well as I/O failures, into
            // SecureDriverException after printing the trace.
            e.printStackTrace();
            LoggerUtil.error("[NetSock.ReceiveSubCryptoPolicy()] Fail!");
            LoggerUtil.error(e.getMessage());
            throw new SecureDriverException(e.getMessage());
        }
        LoggerUtil.info("[ReceiveSubPolicy] policys size : " + (policys == null ? 0 : policys.size()));
        return policys;
    }

    /**
     * Variant for the same 305 and 306 types whose rows also carry a key validity window. After
     * the IV come key start date, key end date, encoding flag, sub-crypto location, keyword size,
     * query mode, MD flag, random flag, SUID, mask, null-value flag, two further fields, yoill,
     * and a second mask and null-value pair. Table and column are uppercased, and the random flag
     * selects the CipherContext constructor as in ReceiveSubCryptoPolicy.
     */
    public HashMap ReceiveSubCryptoPolicy_keyValid()
            throws SecureDriverException {
        HashMap policys = new HashMap<>();

        try {
            byte[] byteToLen = new byte[4];

            byte[] byteToInt = new byte[4];
            int readCount = 0;
            int i;
            CipherContext cipherContext = null;

            CipherContext cc = new CipherContext("ARIA", this.seed_key, this.seed_iv);
            cc.getDecCipher();

            readCount = this.in.read(byteToLen, 0, 4);
            if (readCount != 4) {
                throw new SecureDriverException("total Len read Error!");
            }
            int totalLen = netUtil.byteToint(byteToLen);

            if (totalLen < 4) {
                throw new SecureDriverException("Total Length Error!");
            }

            readCount = this.in.read(byteToInt, 0, 4);
            if (readCount != byteToInt.length) {
                throw new SecureDriverException("total Len read Error!");
            }
            int type = netUtil.byteToint(byteToInt);

            if (type == 305) {
                PolicyInfo policy = null;

                this.isLogin = true;

                byteToInt = new byte[4];
                readCount = this.in.read(byteToInt, 0, 4);
                if (readCount != 4) {
                    throw new SecureDriverException("total Len read Error!");
                }
                int totalPolicyCount = netUtil.byteArrayToInt(byteToInt);
                int policyRowIndex = 0;
                for (i = 0; i < totalPolicyCount; ++i) {

                    String orgDBSID = getPolicyStringData(cc.getDecCipher(), nextReadData(in));

                    String orgDBUID = getPolicyStringData(cc.getDecCipher(), nextReadData(in));

                    // Each field takes its decrypt Cipher from cc.getDecCipher(). Uppercasing here
                    // keeps the map key and keyword names in the same case as the other receivers.
                    String orgTableName = getPolicyStringData(cc.getDecCipher(), nextReadData(in)).toUpperCase();

                    String orgDBColName = getPolicyStringData(cc.getDecCipher(), nextReadData(in)).toUpperCase();

                    System.out.println("=========================================================");
                    System.out.println("[NetSock.ReceiveSubCryptoPolicy_newPolicy()] table/column : " + orgTableName + " / " + orgDBColName);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    String fromDateStr = getPolicyStringData(cc.getDecCipher(), nextReadData(in));
                    System.out.println("[NetSock.ReceiveSubCryptoPolicy_newPolicy()] fromDate : " + fromDateStr);
                    java.util.Date date = sdf.parse(fromDateStr);
                    long fromDate = date.getTime();

                    String toDateStr = getPolicyStringData(cc.getDecCipher(), nextReadData(in));
                    System.out.println("[NetSock.ReceiveSubCryptoPolicy_newPolicy()] toDate : " + toDateStr);
                    date = sdf.parse(toDateStr);
                    long toDate = date.getTime();

                    String fromTimeStr = getPolicyStringData(cc.getDecCipher(), nextReadData(in));
                    System.out.println("[NetSock.ReceiveSubCryptoPolicy_newPolicy()] fromTime : " + fromTimeStr);
                    int fromTime = Integer.parseInt(fromTimeStr.substring(0, 2));

                    String toTimeStr = getPolicyStringData(cc.getDecCipher(), nextReadData(in));
                    System.out.println("[NetSock.ReceiveSubCryptoPolicy_newPolicy()] toTime : " + toTimeStr);
                    int toTime = Integer.parseInt(toTimeStr.substring(0, 2));

                    String algorithm = getPolicyStringData(cc.getDecCipher(), nextReadData(in));
                    System.out.println("[NetSock.ReceiveSubCryptoPolicy_newPolicy()] algorithm : " + algorithm);

                    byte[] key = getPolicyByteData(cc.getDecCipher(), nextReadData(in));
                    byte[] temp_key = SecureBase64.decode(key);
                    String key_str = new String(temp_key);

                    byte[] iv = getPolicyByteData(cc.getDecCipher(), nextReadData(in));
                    byte[] temp_iv = SecureBase64.decode(iv);
                    String iv_str = new String(temp_iv);

                    // Only the first ten characters, the length of a yyyy-MM-dd value, are parsed,
                    // so any time part after them is dropped. Shorter text makes substring throw.
                    String keyFromDateStr = getPolicyStringData(cc.getDecCipher(), nextReadData(in)).substring(0, 10);
                    System.out.println("[NetSock.ReceiveSubCryptoPolicy_newPolicy()] KeyFromDate : " + keyFromDateStr);
                    date = sdf.parse(keyFromDateStr);
                    long keyFromDate = date.getTime();

                    String keyToDateStr = getPolicyStringData(cc.getDecCipher(), nextReadData(in)).substring(0, 10);
                    System.out.println("[NetSock.ReceiveSubCryptoPolicy_newPolicy()] KeyToDate : " + keyToDateStr);
                    date = sdf.parse(keyToDateStr);
                    long keyToDate = date.getTime();

                    String isEnc_str = getPolicyStringData(cc.getDecCipher(), nextReadData(in));
                    boolean isEncoding = new Boolean(isEnc_str).booleanValue();

                    String subLocation_str = getPolicyStringData(cc.getDecCipher(), nextReadData(in));
                    SubCryptoLocation subCryptoLocation = null;

                    if (subLocation_str.equalsIgnoreCase("front")) {
                        subCryptoLocation = SubCryptoLocation.FRONT;
                    } else if(subLocation_str.equalsIgnoreCase("end")){
                        subCryptoLocation = SubCryptoLocation.END;
                    }else{
                        subCryptoLocation = SubCryptoLocation.NONE;
                    }

                    String keywordSize_str = getPolicyStringData(cc.getDecCipher(), nextReadData(in));
                    int keywordSize = Integer.valueOf(keywordSize_str).intValue();

                    String queryMode_str = getPolicyStringData(cc.getDecCipher(), nextReadData(in));
                    boolean queryMode = new Boolean(queryMode_str).booleanValue();

                    String md = getPolicyStringData(cc.getDecCipher(), nextReadData(in));
                    boolean isMD = new Boolean(md).booleanValue();

                    String isRandom = getPolicyStringData(cc.getDecCipher(), nextReadData(in));
                    boolean isRandom_bool = new Boolean(isRandom).booleanValue();
                    System.out.println("[NetSock.ReceiveSubCryptoPolicy_newPolicy()] use_random : " + isRandom_bool);
                    String SUID = getPolicyStringData(cc.getDecCipher(), nextReadData(in));
                    System.out.println("[NetSock.ReceiveSubCryptoPolicy_newPolicy()] SUID : " + SUID);

                    String mask = getPolicyStringData(cc.getDecCipher(), nextReadData(in));
                    System.out.println("[NetSock.ReceiveSubCryptoPolicy_newPolicy()] mask : [" + mask + "]");

                    String nullValue = getPolicyStringData(cc.getDecCipher(), nextReadData(in));
                    boolean nullValue_bool = false;
                    System.out.println("[NetSock.ReceiveSubCryptoPolicy_newPolicy()] nullValue : [" + nullValue + "]");
                    // nullValue must be decimal text, and only the value 1 sets the flag.
                    if (Integer.valueOf(nullValue).intValue() == 1) {
                        nullValue_bool = true;
                    }

                    String defaultSU_str = getPolicyStringData(cc.getDecCipher(), nextReadData(in));

                    String allowSU_str = getPolicyStringData(cc.getDecCipher(), nextReadData(in));

                    String yoill_str = getPolicyStringData(cc.getDecCipher(), nextReadData(in));
                    String yoill = yoill_str;
                    System.out.println("[NetSock.ReceiveSubCryptoPolicy_newPolicy()] yoill : " + yoill);

                    String mask_str = getPolicyStringData(cc.getDecCipher(), nextReadData(in));

                    String nullValue_str = getPolicyStringData(cc.getDecCipher(), nextReadData(in));

                    String oldDB = "SID";
                    String oldUser = "DGUARD";

                    String policyKey = oldDB + oldUser + orgTableName + orgDBColName;


                    // This overload also receives the key validity milliseconds, the mask text and
                    // the null-value flag.
                    policy = new PolicyInfo(oldDB, oldUser, orgTableName, orgDBColName,
                            fromDate, toDate, fromTime, toTime, algorithm,
                            temp_key, temp_iv, keyFromDate, keyToDate, isEncoding, subCryptoLocation,
                            keywordSize, queryMode, this.sc.getRandomAlg(), mask, nullValue_bool, yoill, SUID);
                    policy.setOrgDBSid(orgDBSID);
                    policy.setOrgDBUid(orgDBUID);
                    policy.setIsMd(isMD);

                    policy.setIsRandome(isRandom_bool);
                    if (!policys.containsKey(policyKey)) {
                        policys.put(policyKey, policy);
                    }

                    if (algorithm != null && !algorithm.substring(0, 3).equalsIgnoreCase("SHA")) {
                        // short column names are qualified with the table name
                        String columnName;
                        if (orgDBColName.length() < 5) {
                            columnName = orgTableName + "/" + orgDBColName;
                        } else {
                            columnName = orgDBColName;
                        }
                        Vector keywordTable = this.sc.getTableKeyword();
                        if (!keywordTable.contains(columnName)) {
                            keywordTable.add(policyRowIndex, columnName);
                            ++policyRowIndex;
                        }
                    } else {
                        LoggerUtil.info("[NetSock.ReceiveSubCrypto()] not keyword algorithm : " + algorithm);
                    }

                    // Unlike ReceiveSubCryptoPolicy_new, the random flag chooses the constructor
                    // here.
                    if (isRandom_bool) {
                        cipherContext = new CipherContext(policy.getAlgorithm(), policy.getKey(), policy.getIv(), isRandom_bool);
                    } else {
                        cipherContext = new CipherContext(policy.getAlgorithm(), policy.getKey(), policy.getIv());
                    }

                    HashMap cMap = this.sc.getCipherContexts();
                    if (!cMap.containsKey(policyKey)) {
                        cMap.put(policyKey, cipherContext);
                        System.out.println("[NetSock.java] Policy : " + policyKey);
                    }
                    System.out.println("=========================================================");
                }
            } else if (type == 306) {
                this.isLogin = false;
                policys = null;

                byteToInt = new byte[4];
                readCount = this.in.read(byteToInt, 0, 4);
                if (readCount != byteToInt.length) {
                    throw new SecureDriverException("total Len read Error!");
                }
                int messageLen = netUtil.byteArrayToInt(byteToInt);
                byte[] byteMessage = new byte[messageLen];

                readCount = this.in.read(byteMessage, 0, messageLen);
                if (readCount != byteMessage.length) {
                    throw new SecureDriverException("total Len read Error!");
                }
                String message = new String(byteMessage, chSet);
            } else {
                byteToInt = new byte[4];
                readCount = this.in.read(byteToInt, 0, 4);
                if (readCount != byteToInt.length) {
                    throw new SecureDriverException("total Len read Error!");
                }
                int messageLen = netUtil.byteArrayToInt(byteToInt);
                byte[] byteMessage = new byte[messageLen];

                readCount = this.in.read(byteMessage, 0, messageLen);
                if (readCount != byteMessage.length) {
                    throw new SecureDriverException("total Len read Error!");
                }

                String message = new String(byteMessage, chSet);
            }
        }catch (Exception e) {
            e.printStackTrace();
            LoggerUtil.error("[NetSock.ReceiveSubCryptoPolicy()] Fail!");
            LoggerUtil.error(e.getMessage());
            throw new SecureDriverException(e.getMessage());
        }
        LoggerUtil.info("[ReceiveSubPolicy] policys size : " + (policys == null ? 0 : policys.size()));
        return policys;
    }

    /**
     * Reads a type 1 reply into one string per policy row. Each string is 11 length-prefixed
     * fields, uppercased and each followed by a comma: fields a to k give A,B,C,D,E,F,G,H,I,J,K,.
     * isLogin becomes true only after every row is read. On any other type isLogin is cleared and
     * the result is a one-element array holding the error text as received.
     */
    public String[] ReceivePolicy()
            throws SecureDriverException {
        int totalPolicyCount = 0;
        String[] result = null;
        try {
            byte[] byteToLen = new byte[4];
            int readCount = 0;
            int i;

            readCount = this.in.read(byteToLen, 0, 4);
            if (readCount != 4) {
                throw new SecureDriverException("total Len read Error!");
            }
            int totalLen = netUtil.byteArrayToInt(byteToLen);
            if (totalLen < 4) {
                throw new SecureDriverException("Total Length Error!");
            }

            readCount = this.in.read(byteToLen, 0, 4);
            if (readCount != 4) {
                throw new SecureDriverException("total Len read Error!");
            }
            int type = netUtil.byteArrayToInt(byteToLen);

            // The same 4-byte buffer is reused for every word below; each read overwrites it.
            if (type == 1) {
                boolean once = false;
                readCount = this.in.read(byteToLen, 0, 4);
                if (readCount != 4) {
                    throw new SecureDriverException("total Len read Error!");
                }
                totalPolicyCount = netUtil.byteArrayToInt(byteToLen);
                // A count of 0 gives an empty array, and a negative count makes the allocation
                // throw NegativeArraySizeException.
                result = new String[totalPolicyCount];
                for (int row = 0; row < totalPolicyCount; ++row) {
                    // The first row follows the count directly. Every later row starts with twelve
                    // bytes that are read and dropped here.
                    if (once) {
                        readCount = this.in.read(byteToLen, 0, 4);
                        if (readCount != 4) {
                            throw new SecureDriverException("total Len read Error!");
                        }
                        readCount = this.in.read(byteToLen, 0, 4);
                        if (readCount != 4) {
                            throw new SecureDriverException("total Len read Error!");
                        }
                        readCount = this.in.read(byteToLen, 0, 4);
                        if (readCount != 4) {
                            throw new SecureDriverException("total Len read Error!");
                        }
                    }
                    String policy = "";
                    for (i = 0; i < 11; ++i) {
                        readCount = this.in.read(byteToLen, 0, 4);
                        if (readCount != 4) {
                            throw new SecureDriverException("total Len read Error!");
                        }
                        int toLen = netUtil.byteArrayToInt(byteToLen);
                        byte[] byteMsg = new byte[toLen];

                        readCount = this.in.read(byteMsg, 0, toLen);
                        if (readCount != toLen) {
                            throw new SecureDriverException("total Len read Error!");
                        }
                        String msg = new String(byteMsg, chSet);
                        // The trailing comma is added after every field, including the last.
                        policy = policy + msg.toUpperCase() + ",";
                    }
                    once = true;
                    result[row] = policy;
                }
                // Set after the loop, so a failure mid-row leaves isLogin at its previous value.
                this.isLogin = true;
            } else {
                this.isLogin = false;
                result = new String[1];

                readCount = this.in.read(byteToLen, 0, 4);
                if (readCount != 4) {
                    throw new SecureDriverException("total Len read Error!");
                }
                int errorMsgLen = netUtil.byteArrayToInt(byteToLen);
                byte[] byteErrorMsg = new byte[errorMsgLen];

                readCount = this.in.read(byteErrorMsg, 0, errorMsgLen);
                if (readCount != errorMsgLen) {
                    throw new SecureDriverException("total Len read Error!");
                }
                result[0] = new String(byteErrorMsg, chSet);
            }
        } catch (IOException e) {
            LoggerUtil.error("[NetSock.ReceivePolicy()] Fail!");
            LoggerUtil.error(e.getMessage());
            throw new SecureDriverException(e.getMessage());
        }
        return result;
    }

    /**
     * Reads a type 2 reply: a count, then one length-prefixed query text per row, uppercased, with
     * twelve bytes read and dropped before every row after the first. Any other type consumes only
     * the eight header bytes, leaves isLogin alone and returns null, so callers must handle a null
     * array.
     */
    public String[] ReceiveBadQueries()
            throws SecureDriverException {
        String[] result = null;
        int i;
        boolean once;
        try {
            byte[] byteToLen = new byte[4];
            int readCount = 0;

            readCount = this.in.read(byteToLen, 0, 4);
            if (readCount != 4)
                throw new SecureDriverException("total Len read Error!");
            readCount = this.in.read(byteToLen, 0, 4);
            if (readCount != 4) {
                throw new SecureDriverException("total Len read Error!");
            }
            int type = netUtil.byteArrayToInt(byteToLen);

            // The total-length word read above is not checked here, unlike ReceivePolicy.
            if (type == 2) {
                once = false;
                String query = "";

                readCount = this.in.read(byteToLen, 0, 4);
                if (readCount != 4) {
                    throw new SecureDriverException("total Len read Error!");
                }
                // This word is the number of rows and sizes the result array.
                int totalLen = netUtil.byteArrayToInt(byteToLen);
                result = new String[totalLen];

                for (int row = 0; row < totalLen; ++row) {
                    // Same twelve-byte skip between rows as in ReceivePolicy.
                    if (once) {
                        readCount = this.in.read(byteToLen, 0, 4);
                        if (readCount != 4) {
                            throw new SecureDriverException("total Len read Error!");
                        }
                        readCount = this.in.read(byteToLen, 0, 4);
                        if (readCount != 4) {
                            throw new SecureDriverException("total Len read Error!");
                        }
                        readCount = this.in.read(byteToLen, 0, 4);
                        if (readCount != 4) {
                            throw new SecureDriverException("total Len read Error!");
                        }
                    }
                    readCount = this.in.read(byteToLen, 0, 4);
                    if (readCount != 4) {
                        throw new SecureDriverException("total Len read Error!");
                    }
                    int queryLen = netUtil.byteArrayToInt(byteToLen);
                    byte[] queryMsg = new byte[queryLen];

                    readCount = this.in.read(queryMsg, 0, queryLen);
                    if (readCount != queryLen) {
                        throw new SecureDriverException("total Len read Error!");
                    }
                    query = new String(queryMsg, chSet);

                    once = true;
                    result[row] = query.toUpperCase();
                }
            }
        } catch (IOException e) {
            LoggerUtil.error("[NetSock.ReceiveBadQueries()] Fail!");
            LoggerUtil.error(e.getMessage());
            throw new SecureDriverException(e.getMessage());
        }
        return result;
    }

    /**
     * Fills dst with exactly len bytes by calling read again at the advancing offset, since a
     * socket read may return fewer bytes than asked. For len 10 delivered as 6 and then 4 bytes,
     * offset goes 0, 6, 10 and the result is 10. A len of 0 returns 0 without reading.
     */
    public int Read(InputStream is, byte[] dst, int len) {
        int readCnt = 0;
        int ret = len;
        int offset = 0;
        try {
            while (ret != 0) {
                readCnt = is.read(dst, offset, ret);
                ret -= readCnt;
                offset += readCnt;
            }
            is.mark(offset);
        } catch (IOException e) {
            LoggerUtil.error("[NetSock.Read()] Fail!");
            LoggerUtil.error(e.getMessage());
        }
        // On IOException, ret still holds the unread remainder, so the result is the count read
        // before the failure.
        ret = len - ret;
        return ret;
    }

    /**
     * Closes output, input, then the socket inside one try block, so an IOException from an
     * earlier close skips the later ones. The fields keep their references and isSocket is not
     * reset, so isConnected still reports the last NetworkInit result.
     */
    public void Close() {
        try {
            if (this.out != null)
                this.out.close();
            if (this.in != null)
                this.in.close();
            if (this.ClientSock != null)
                this.ClientSock.close();
        } catch (IOException e) {
            e.printStackTrace();
            LoggerUtil.error("[NetSock.Close()] Fail!");
            LoggerUtil.error(e.getMessage());
        }
    }

    /**
     * Reads one length-prefixed field: four bytes decoded by this class's byteArrayToInt, then
     * that many bytes through readMsg. A failed length read yields an empty array, which decodes
     * to 0, so the field comes back empty rather than null.
     */
    public static byte[] nextReadData(InputStream inputStream) {
        byte[] byteToLen = null;
        byte[] data = null;
        try {
            byteToLen = readMsg(inputStream, 4);
            int inputLen = byteArrayToInt(byteToLen);

            data = readMsg(inputStream, inputLen);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Reads exactly len bytes into a 4096-byte scratch buffer, looping over partial reads, and
     * returns a copy of the bytes read. End of stream or an exception returns an empty array and
     * drops any bytes already read. A len above 4096 makes the first read throw
     * IndexOutOfBoundsException before anything is consumed, which also yields an empty array. A
     * len of 0 or less returns an empty array.
     */
    public static byte[] readMsg(InputStream inputStream, int len) {
        int readLen = 0;
        int offset = 0;
        int length = len;

        int totRead = 0;
        byte[] temp = new byte[1024 * 4];
        // length counts down what is still missing and offset counts up where the next bytes go;
        // both change by the same readLen each pass.
        while (length > 0) {
            try {
                readLen = inputStream.read(temp, offset, length);
                if (readLen == -1) {
                    return new byte[0];
                }
            } catch (Exception e) {
                e.printStackTrace();

                return new byte[0];
            }

            length -= readLen;

            offset += readLen;

            totRead += readLen;
        }

        // The copy trims the 4096-byte buffer to the bytes actually read.
        byte[] data = new byte[totRead];
        System.arraycopy(temp, 0, data, 0, totRead);
        return data;
    }

    /**
     * Decodes up to four bytes as a big-endian int, left-padding shorter arrays with zeros and
     * using only the last four bytes of longer ones. {0x01, 0x00} gives 256, {0x00, 0x00, 0x01,
     * 0x00} also gives 256, and an empty array gives 0.
     */
    public static int byteArrayToInt(byte[] b) {
        ByteBuffer buffer = ByteBuffer.allocate(4);
        byte[] tmpByte = new byte[4];
        for (int i = 0; i < 4; ++i) {
            // i + b.length < 4 marks the leading positions that have no source byte; later
            // positions map to b[i + b.length - 4].
            if (i + b.length < 4)
                tmpByte[i] = (byte) 0;
            else {
                tmpByte[i] = b[i + b.length - 4];
            }
        }

        ByteBuffer buf = ByteBuffer.wrap(tmpByte);
        buf.order(ByteOrder.BIG_ENDIAN);
        return buf.getInt();
    }

    /**
     * Base64-decodes data and decrypts it with the given cipher, returning the plaintext as a
     * String in the platform default charset. If decoding or decryption throws, the trace is
     * printed and temp_data stays null, so the String constructor then throws NullPointerException
     * to the caller.
     */
    private String getPolicyStringData(Cipher cipher, byte[] data) {
        byte[] temp_data = null;
        try {
            temp_data = cipher.doFinal(SecureBase64.decode(data));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new String(temp_data);
    }

    /**
     * Same steps as getPolicyStringData, but it returns the raw plaintext bytes, or null when
     * decoding or decryption fails.
     */
    private byte[] getPolicyByteData(Cipher cipher, byte[] data) {
        byte[] temp_data = null;
        try {
            temp_data = cipher.doFinal(SecureBase64.decode(data));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return temp_data;
    }

    /**
     * Produces two uppercase hex digits per byte, high nibble first: {0x0A, (byte) 0xFF} gives
     * 0AFF. An empty array gives an empty string.
     */
    public String bytesToHex(byte[] bytes) {
        final char[] hexArray = "0123456789ABCDEF".toCharArray();
        char[] hexChars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; ++i) {
            // Masking with 0xFF turns the signed byte -1 into 255, so the shift yields index 15
            // and never a negative index.
            int v = bytes[i] & 0xFF;
            hexChars[(i * 2)] = hexArray[(v >>> 4)];
            hexChars[(i * 2 + 1)] = hexArray[(v & 0xF)];
        }

        return new String(hexChars);
    }
}
