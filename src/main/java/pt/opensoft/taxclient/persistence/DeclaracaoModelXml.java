/*
 * Saves a DeclaracaoModel as XML and fills an empty one back from it, using reflection over the
 * getters marked @Type. write walks anexos and quadros in the order the model returns them and
 * turns each quadro into an element through writeBean. read checks the root's namespace, name and
 * version, finds each anexo and quadro element by the same names, and hands it to readBean.
 * writeBean and readBean recurse into table lines, and toText and fromText convert single values.
 * Both directions must agree on getters and names for a file to read back.
 */
package pt.opensoft.taxclient.persistence;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import pt.opensoft.taxclient.model.AnexoModel;
import pt.opensoft.taxclient.model.DeclaracaoModel;
import pt.opensoft.taxclient.model.QuadroModel;
import pt.opensoft.util.ClassUtil;
import pt.opensoft.util.Date;
import pt.opensoft.util.DateTime;
import pt.opensoft.xml.XmlBuilder;

/**
 * Grava e lê uma declaração em XML, seguindo as anotações do modelo: o namespace é o do @SchemaNamespace da
 * declaração; cada anexo e cada quadro são um elemento com o seu nome ("Rosto", "Quadro01"), onde cada propriedade
 * com @Type é um elemento com o seu nome. Um CAMPO guarda o valor (os valores com @FractionDigits como decimais,
 * "23.00"; as datas "yyyy-MM-dd"; os de @ComplexField pelo seu handler); uma TABELA guarda um elemento por linha,
 * com os campos da linha. Os campos sem valor não são escritos.
 */
public class DeclaracaoModelXml {

    public static final String VERSION_ATTRIBUTE = "versao";

    /**
     * @param fileVersion a versão do formato do ficheiro
     */
    public static void write(DeclaracaoModel declaracao, String fileVersion, OutputStream out) throws IOException {
        Namespace namespace = getNamespace(declaracao);
        Element root = new Element(getName(declaracao.getClass()), namespace);
        // read compares this attribute by exact equality, so a file opens only where the same
        // fileVersion is reported.
        root.setAttribute(VERSION_ATTRIBUTE, fileVersion);
        for (AnexoModel anexo : declaracao.getAnexos()) {
            Element anexoElement = new Element(anexo.getFormKey().getName(), namespace);
            for (QuadroModel quadro : anexo.getQuadros()) {
                // The quadro element is named by the class's simple name, the key read passes to
                // getChild.
                anexoElement.addContent(writeBean(quadro, quadro.getClass().getSimpleName(), namespace));
            }
            root.addContent(anexoElement);
        }
        new XMLOutputter(Format.getPrettyFormat()).output(new Document(root), out);
    }

    /**
     * Lê o ficheiro para a declaração dada (vazia, com os seus anexos e quadros).
     *
     * @throws IOException se o ficheiro não for uma declaração deste tipo e versão, ou tiver valores inválidos
     */
    public static void read(InputStream in, DeclaracaoModel declaracao, String fileVersion) throws IOException {
        Element root;
        try {
            XmlBuilder builder = new XmlBuilder();
            builder.parse(in);
            root = builder.getDocument().getRootElement();
        } catch (JDOMException e) {
            // Parse failures become IOException, the one exception type the open action reports in
            // its dialog.
            throw new IOException("O ficheiro não é um XML válido: " + e.getMessage());
        }
        Namespace namespace = getNamespace(declaracao);
        if (!root.getNamespace().equals(namespace) || !root.getName().equals(getName(declaracao.getClass()))) {
            throw new IOException("O ficheiro não é uma declaração " + getName(declaracao.getClass()) + ".");
        }
        // A missing attribute yields null, which never equals fileVersion, so a file without a
        // version is rejected.
        if (!fileVersion.equals(root.getAttributeValue(VERSION_ATTRIBUTE))) {
            throw new IOException("A versão do ficheiro (" + root.getAttributeValue(VERSION_ATTRIBUTE)
                    + ") não é a desta aplicação (" + fileVersion + ").");
        }
        for (AnexoModel anexo : declaracao.getAnexos()) {
            // A missing anexo or quadro element leaves that part as the empty declaration had it,
            // and elements for anexos the model lacks are ignored.
            Element anexoElement = root.getChild(anexo.getFormKey().getName(), namespace);
            for (QuadroModel quadro : anexo.getQuadros()) {
                Element quadroElement = anexoElement == null ? null
                        : anexoElement.getChild(quadro.getClass().getSimpleName(), namespace);
                if (quadroElement != null) {
                    readBean(quadro, quadroElement);
                }
            }
        }
    }

    private static Namespace getNamespace(DeclaracaoModel declaracao) {
        // The declaration class must carry @SchemaNamespace; otherwise getAnnotation returns null
        // and this throws NullPointerException.
        return Namespace.getNamespace(declaracao.getClass().getAnnotation(SchemaNamespace.class).value());
    }

    /**
     * @return o nome simples da classe sem o sufixo "Model"
     */
    private static String getName(Class<?> c) {
        String name = c.getSimpleName();
        // "RostoModel" gives "Rosto"; a name without the suffix is kept. This is the same rule
        // FormKey.getName uses for anexo elements.
        return name.endsWith("Model") ? name.substring(0, name.length() - "Model".length()) : name;
    }

    /**
     * @return os getters com @Type, por ordem do nome da propriedade
     */
    private static List<Method> getGetters(Class<?> c) {
        List<Method> getters = new ArrayList<Method>();
        // getMethods returns public methods, inherited ones included, in no set order; sorting by
        // name makes the written element order stable.
        for (Method method : c.getMethods()) {
            if (method.getName().startsWith("get") && method.getParameterTypes().length == 0
                    && method.isAnnotationPresent(Type.class)) {
                getters.add(method);
            }
        }
        Collections.sort(getters, new Comparator<Method>() {
            @Override
            public int compare(Method a, Method b) {
                return a.getName().compareTo(b.getName());
            }
        });
        return getters;
    }

    private static String getPropertyName(Method getter) {
        // The "get" prefix is dropped, and the rest is converted by ClassUtil. The same name is
        // used when writing and when reading.
        return ClassUtil.getVariableFormatClassName(getter.getName().substring(3));
    }

    private static Element writeBean(Object bean, String name, Namespace namespace) throws IOException {
        Element element = new Element(name, namespace);
        for (Method getter : getGetters(bean.getClass())) {
            Object value = invoke(getter, bean);
            // A null property writes no element. Reading an absent element sets null, so null
            // values round-trip.
            if (value == null) {
                continue;
            }
            Element field = new Element(getPropertyName(getter), namespace);
            if (getter.getAnnotation(Type.class).value() == Type.TYPE.TABELA) {
                for (Iterator<?> i = ((List<?>) value).iterator(); i.hasNext();) {
                    Object line = i.next();
                    // Each line element is named after the line's class; read ignores these names
                    // and takes every child in order.
                    field.addContent(writeBean(line, line.getClass().getSimpleName(), namespace));
                }
            } else if (getter.isAnnotationPresent(ComplexField.class)) {
                // The handler gets the empty field element and fills it itself.
                getHandler(getter).write(value, field);
            } else {
                field.setText(toText(value, getter));
            }
            element.addContent(field);
        }
        return element;
    }

    @SuppressWarnings("unchecked")
    private static void readBean(Object bean, Element element) throws IOException {
        for (Method getter : getGetters(bean.getClass())) {
            Element field = element.getChild(getPropertyName(getter), element.getNamespace());
            if (getter.getAnnotation(Type.class).value() == Type.TYPE.TABELA) {
                // Table lists are refilled through the getter, with no setter, so the getter must
                // return the list the bean really keeps. Clearing first drops earlier lines, and
                // an absent element leaves the table empty.
                List<Object> lines = (List<Object>) invoke(getter, bean);
                lines.clear();
                if (field != null) {
                    // The line class comes from the declared return type, so the getter must be
                    // declared as a List with a concrete class argument.
                    Class<?> lineClass = (Class<?>) ((ParameterizedType) getter.getGenericReturnType())
                            .getActualTypeArguments()[0];
                    for (Iterator<?> i = field.getChildren().iterator(); i.hasNext();) {
                        Object line = ClassUtil.newInstance(lineClass.getName());
                        readBean(line, (Element) i.next());
                        lines.add(line);
                    }
                }
                continue;
            }
            Object value = null;
            if (field != null && getter.isAnnotationPresent(ComplexField.class)) {
                value = getHandler(getter).read(field);
            } else if (field != null) {
                value = fromText(field.getText(), getter);
            }
            try {
                // The setter is found by name and by the getter's exact return type. A getter
                // returning Long needs a setter taking Long; one taking long does not match.
                invoke(bean.getClass().getMethod("set" + getter.getName().substring(3), getter.getReturnType()), bean,
                        value);
            } catch (NoSuchMethodException e) {
                throw new IOException("Falta o método set de " + getPropertyName(getter));
            }
        }
    }

    private static String toText(Object value, Method getter) {
        if (value instanceof DateTime) {
            return ((DateTime) value).format(DateTime.DATE_FORMAT);
        }
        if (getter.isAnnotationPresent(FractionDigits.class)) {
            // Values are kept in minor units. A value of 2300 with @FractionDigits(2) moves two
            // places left and is written as "23.00"; toPlainString keeps it out of exponent form.
            return new BigDecimal(value.toString()).movePointLeft(getter.getAnnotation(FractionDigits.class).value())
                    .toPlainString();
        }
        return value.toString();
    }

    private static Object fromText(String text, Method getter) throws IOException {
        Class<?> type = getter.getReturnType();
        try {
            if (type == Date.class) {
                return new Date(new DateTime(text, DateTime.DATE_FORMAT, false));
            }
            if (type == Long.class) {
                // "23.00" with @FractionDigits(2) becomes 2300.00, then 2300. "23.005" becomes
                // 2300.5, and longValueExact throws ArithmeticException, reported below. Without
                // the annotation, "23.00" gives 23.
                BigDecimal value = new BigDecimal(text.trim());
                if (getter.isAnnotationPresent(FractionDigits.class)) {
                    value = value.movePointRight(getter.getAnnotation(FractionDigits.class).value());
                }
                return Long.valueOf(value.longValueExact());
            }
            if (type == Boolean.class) {
                // Any text other than "true", in any case, gives false rather than an error.
                return Boolean.valueOf(text.trim());
            }
            // Any other return type gets the raw, untrimmed text.
            return text;
        } catch (RuntimeException e) {
            // Parse errors from the conversions above are reported with the bad text and the
            // property name.
            throw new IOException("Valor inválido '" + text + "' em " + getPropertyName(getter));
        }
    }

    private static ComplexFieldHandler getHandler(Method getter) {
        // A new handler is created for each field, from the class named in the annotation.
        return (ComplexFieldHandler) ClassUtil.newInstance(getter.getAnnotation(ComplexField.class).value());
    }

    private static Object invoke(Method method, Object bean, Object... args) throws IOException {
        try {
            return method.invoke(bean, args);
        } catch (Exception e) {
            // This wraps reflection errors and exceptions thrown inside the getter or setter; only
            // their text goes into the IOException.
            throw new IOException("Erro em " + method.getName() + ": " + e);
        }
    }
}
