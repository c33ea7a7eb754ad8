// Stand-in for the business-object kernel's query: the objects of one type in the ObjectStore that pass a where expression.
package matrix.db;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import matrix.util.StringList;

public class Query {

	/** SELECT == VALUE or SELECT != VALUE, VALUE in double quotes or bare, then && and another comparison, or the end */
	private static final Pattern COMPARISON = Pattern.compile("\\s*([^\\s=!&\"]+)\\s*(==|!=)\\s*(?:\"([^\"]*)\"|([^\\s=!&\"]+))\\s*(&&(?=\\s*\\S)|$)");

	private String type = "";
	private String where = "";

	public void setBusinessObjectType(String type) {
		this.type = type;
	}

	public void setWhereExpression(String where) {
		this.where = where;
	}

	public QueryIterator getIterator(Context ctx, StringList selects, short pageSize, StringList orderBys, boolean unique) throws Exception {
		List<String[]> comparisons = new ArrayList<>();
		Matcher matcher = COMPARISON.matcher(where);
		for (int at = 0; !where.isBlank() && at < where.length(); at = matcher.end()) {
			if (!matcher.region(at, where.length()).lookingAt()) {
				throw new Exception("cannot read the where expression: " + where);
			}
			comparisons.add(new String[] {matcher.group(1), matcher.group(2), null != matcher.group(3) ? matcher.group(3) : matcher.group(4)});
		}
		List<BusinessObjectWithSelect> found = new ArrayList<>();
		for (BusinessObject object : ObjectStore.ofType(type)) {
			boolean passes = true;
			for (String[] comparison : comparisons) {
				StringList values = object.getSelectDataList(comparison[0]);
				boolean equal = values.contains(comparison[2]) || (values.isEmpty() && comparison[2].isEmpty());
				passes &= equal == comparison[1].equals("==");
			}
			if (passes) {
				found.add(object.select(ctx, selects));
			}
		}
		return new QueryIterator(found);
	}

	public void close(Context ctx) {
	}
}
