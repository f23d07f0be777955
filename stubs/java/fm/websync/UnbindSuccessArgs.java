// Stand-in for the messaging library's UnbindSuccessArgs, written from its callers.
package fm.websync;

public class UnbindSuccessArgs extends BaseOutputArgs
{
	Record[] __records;
	boolean __forced;

	public Record[] getRecords()
	{
		return __records;
	}
}
