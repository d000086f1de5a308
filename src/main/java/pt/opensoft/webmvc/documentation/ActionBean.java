/*
 * Holds one action's name, description and link for a documentation page, renders them as two HTML
 * table cells and orders beans by name.
 */
package pt.opensoft.webmvc.documentation;

public class ActionBean implements Comparable<ActionBean> {
    protected String nome;
    protected String description;
    protected String link;

    public ActionBean(String nome, String classe, String link) {
        this.nome = nome;
        // The constructor's classe argument is stored as the description.
        this.description = classe;
        this.link = link;
    }
    public String getNome() {
        return nome;
    }
    public void setNome(String nome) {
        this.nome = nome;
    }
    public String getDescription() {
        return description;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    public String getLink() {
        return link;
    }
    public void setLink(String link) {
        this.link = link;
    }
    public String toHtml(){
        // Only the name and description pass through printToHtml; the link is written into the
        // href as given, without quotes.
        return "<td><a href="+getLink()+">"+DocumentationUtil.printToHtml(getNome())+"</a></td>"+
                "<td>"+DocumentationUtil.printToHtml(getDescription())+"</td>";
    }
    @Override
    public int compareTo(ActionBean otherAction) {
        // A null argument sorts after this bean, and a null name sorts after any non-null name.
        // For example, names null and "a" compare as 1, and two null names compare as 0.
        if(otherAction == null)
            return -1;
        if(this.nome == null){
            if(otherAction.nome != null)
                return 1;
            else
                return 0;
        }
        if(otherAction.nome == null)
            return -1;
        return this.nome.compareTo(otherAction.nome);
    }
}
