/*
 * Binary tree node with left and right children; symbol starts as the zero char.
 */
package crypto2;

public class TreeNode
{
    public TreeNode left;
    public TreeNode right;
    public char symbol;

    public TreeNode(TreeNode parent, TreeNode left, TreeNode right)
    {
        this.left = left;
        this.right = right;
    }
}
