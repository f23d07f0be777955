// Stand-in for the messaging library's UnbindSuccessArgs, written from its callers.
package fm.websync;

public class UnbindSuccessArgs extends BaseOutputArgs
{
	boolean __forced;
	Record[] __records;

	public Record[] getRecords()
	{
		return __records;
	}
}
