<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsf/core" prefix="f" %>
<%@ taglib uri="http://java.sun.com/jsf/html" prefix="h" %>
<html>
<head><title>Saudação (JSF)</title></head>
<body>
<f:view>
    <h:form id="f">
        Nome: <h:inputText id="nome" value="#{saudacaoBean.nome}"/>
        <h:commandButton id="saudar" value="Saudar" action="#{saudacaoBean.saudar}"/>
    </h:form>
    <h:messages id="erros"/>
    <p><h:outputText id="saudacao" value="#{saudacaoBean.saudacao}"/></p>
</f:view>
</body>
</html>
