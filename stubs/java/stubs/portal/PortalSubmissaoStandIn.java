/*
 * STAND-IN: substitui o serviço de submissão de declarações do Portal das Finanças, que não está acessível daqui.
 * Não é código do programa: serve para experimentar e testar a acção "Submeter" nesta máquina.
 */
package stubs.portal;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Substituto, em 127.0.0.1, do serviço de submissão do Simplex130: recebe em POST /simplex130/submeter os
 * parâmetros "versaoAplicacao" e "declaracao" (o XML gravado pela aplicação), verifica que é uma declaração do
 * namespace do Simplex130 e responde &lt;resposta&gt;&lt;numeroDeclaracao&gt;130-AAAA-NNNNNN&lt;/numeroDeclaracao&gt;
 * &lt;contaBancaria&gt;1|0&lt;/contaBancaria&gt;&lt;/resposta&gt;, ou &lt;resposta&gt;&lt;erro&gt;...&lt;/erro&gt;&lt;/resposta&gt; com HTTP 400.
 * A conta bancária de cada NIF vem da configuração (NIF=1 ou NIF=0; os outros NIF valem "omissao").
 * <p>
 * Uso: java stubs.portal.PortalSubmissaoStandIn [porta=8130] [configuração=stubs/portal/contas.properties]
 */
public class PortalSubmissaoStandIn implements HttpHandler {

    public static final String NAMESPACE = "http://www.dgci.gov.pt/2013/Simplex130";

    private final Properties contas;
    private final AtomicInteger numero = new AtomicInteger();
    private HttpServer server;

    public PortalSubmissaoStandIn(Properties contas) {
        this.contas = contas;
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/simplex130/submeter", this);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String resposta;
        int status = 200;
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                throw new IllegalArgumentException("A declaração tem de ser enviada num POST.");
            }
            Map<String, String> parametros = parse(read(exchange.getRequestBody()));
            resposta = submeter(parametros.get("declaracao"));
        } catch (Exception e) {
            status = 400;
            resposta = "<erro>" + escape(e.getMessage()) + "</erro>";
        }
        byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<resposta>" + resposta + "</resposta>\n")
                .getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private String submeter(String declaracao) throws Exception {
        if (declaracao == null) {
            throw new IllegalArgumentException("Falta a declaração.");
        }
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element root = factory.newDocumentBuilder().parse(new ByteArrayInputStream(declaracao.getBytes("UTF-8")))
                .getDocumentElement();
        if (!NAMESPACE.equals(root.getNamespaceURI()) || !"Simplex130".equals(root.getLocalName())) {
            throw new IllegalArgumentException("O documento não é uma declaração Simplex130.");
        }
        NodeList nif = root.getElementsByTagNameNS(NAMESPACE, "nifEntidade");
        if (nif.getLength() == 0) {
            throw new IllegalArgumentException("A declaração não tem o NIF da entidade.");
        }
        String conta = contas.getProperty(nif.item(0).getTextContent().trim(), contas.getProperty("omissao", "0"));
        String numeroDeclaracao = String.format("130-%d-%06d", Calendar.getInstance().get(Calendar.YEAR),
                numero.incrementAndGet());
        return "<numeroDeclaracao>" + numeroDeclaracao + "</numeroDeclaracao><contaBancaria>" + conta.trim()
                + "</contaBancaria>";
    }

    private static String read(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1;) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }

    private static Map<String, String> parse(String form) throws IOException {
        Map<String, String> parametros = new HashMap<String, String>();
        for (String par : form.split("&")) {
            int igual = par.indexOf('=');
            if (igual > 0) {
                parametros.put(URLDecoder.decode(par.substring(0, igual), "UTF-8"),
                        URLDecoder.decode(par.substring(igual + 1), "UTF-8"));
            }
        }
        return parametros;
    }

    private static String escape(String text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8130;
        Properties contas = new Properties();
        InputStream in = new FileInputStream(args.length > 1 ? args[1] : "stubs/portal/contas.properties");
        try {
            contas.load(in);
        } finally {
            in.close();
        }
        new PortalSubmissaoStandIn(contas).start(port);
        System.out.println("Substituto do portal à escuta em http://127.0.0.1:" + port + "/simplex130/submeter");
    }
}
