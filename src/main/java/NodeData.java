/**
 * Holds one node record: title, child count and text.
 * Provides methods for storing and retrieving Node data to/from strings
 **/
final class NodeData {
    public String title = "";
    /**
     * NoteEditor writes negative values here to mark a jump to record -childCount.
     */
    public int childCount = 0;
    public String text = "";

    /**
     * parse out individual fields from given string
     **/
    public final boolean parse(String nodeString) {
        // Expects "title,childCount,text". The title holds no comma, while the text may, since it
        // is everything after the second comma. With fewer than two commas substring throws.
        // Example: "Work,2,a,b" gives title "Work", count 2, text "a,b".
        int index1, index2;

        if (nodeString.compareTo("") == 0) {
            // empty string cannot be parsed
            return false;
        }
        index1 = nodeString.indexOf(",");
        title = nodeString.substring(0, index1);


        index2 = nodeString.indexOf(",", index1 + 1);//没有第二个"，"，则输出-1

//returns the integer represented by the specified String 
        childCount=Integer.parseInt(nodeString.substring(index1 + 1, index2));
        text = nodeString.substring(index2 + 1);
        return true;
    }// parse()

    /**
     * return string containing comma delimited fields of this object
     **/
      public final String serialize() {
        // Inverse of parse; the result round-trips only if the title has no comma.
        return title + "," +
                        childCount + "," + text;
    }
}
