/*
 * STAND-IN: substitui o SentryServer, o servidor que regista as execuções dos processos batch
 * (pt.opensoft.proc.BatchProcessor), que não está acessível daqui. Não é código do programa: serve para
 * experimentar e testar o BatchProcessor nesta máquina.
 */
package stubs.sentry;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Substituto, em 127.0.0.1, do SentryServer: recebe em POST os parâmetros "encodedMessage" (o XML
 * &lt;SentryServerMessage&gt; em Base64), "userName" e "userPassword". Uma mensagem sem &lt;ExecNumber&gt; abre uma
 * execução nova, com o número seguinte; as outras mantêm o seu. Responde
 * &lt;sentry&gt;&lt;response&gt;OK&lt;/response&gt;&lt;execNumber&gt;N&lt;/execNumber&gt;&lt;execDate&gt;...&lt;/execDate&gt;&lt;/sentry&gt;,
 * ou &lt;response&gt; com o erro. Cada mensagem aceite é escrita na consola e guardada em {@link #getMensagens()}.
 * <p>
 * Uso: java stubs.sentry.SentryServerStandIn [porta=8131]
 */
public class SentryServerStandIn implements HttpHandler {

    private final AtomicInteger numero = new AtomicInteger();
    private final List<String> mensagens = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer server;

    /** @return a porta onde ficou à escuta (0 escolhe uma livre) */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** As mensagens aceites (o XML descodificado), pela ordem de chegada. */
    public List<String> getMensagens() {
        return mensagens;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String resposta;
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                throw new IllegalArgumentException("a mensagem tem de vir num POST");
            }
            Map<String, String> parametros = parse(read(exchange.getRequestBody()));
            String codificada = parametros.get("encodedMessage");
            if (codificada == null) {
                throw new IllegalArgumentException("falta o encodedMessage");
            }
            String xml = new String(Base64.getDecoder().decode(codificada), "UTF-8");
            Element raiz = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
            if (!"SentryServerMessage".equals(raiz.getTagName())) {
                throw new IllegalArgumentException("não é uma SentryServerMessage: " + raiz.getTagName());
            }
            String execNumber = texto(raiz, "ExecNumber");
            if (execNumber == null) {
                execNumber = String.valueOf(numero.incrementAndGet());
            }
            String execDate = texto(raiz, "ExecDate");
            if (execDate == null) {
                execDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            }
            mensagens.add(xml);
            System.out.println("[SentryServer] " + parametros.get("userName") + " " + xml);
            resposta = "<response>OK</response><execNumber>" + execNumber + "</execNumber><execDate>" + execDate
                    + "</execDate>";
        } catch (Exception e) {
            resposta = "<response>" + escape(String.valueOf(e.getMessage())) + "</response>";
        }
        byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<sentry>" + resposta + "</sentry>\n").getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String texto(Element raiz, String nome) {
        NodeList nodes = raiz.getElementsByTagName(nome);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1;) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("ISO-8859-1");
    }

    private static Map<String, String> parse(String form) throws IOException {
        Map<String, String> parametros = new HashMap<String, String>();
        for (String par : form.split("&")) {
            int igual = par.indexOf('=');
            if (igual > 0) {
                parametros.put(URLDecoder.decode(par.substring(0, igual), "ISO-8859-1"),
                        URLDecoder.decode(par.substring(igual + 1), "ISO-8859-1"));
            }
        }
        return parametros;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    public static void main(String[] args) throws IOException {
        int port = new SentryServerStandIn().start(args.length > 0 ? Integer.parseInt(args[0]) : 8131);
        System.out.println("Substituto do SentryServer à escuta em http://127.0.0.1:" + port + "/");
    }
}
