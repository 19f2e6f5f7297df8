/*
 * Builds a binary decoding tree from HuffmanCodec's parallel lists of codes and characters. Each
 * code is walked from the root, with a byte of 1 stepping right and any other value stepping left,
 * and missing nodes are created on the way. The matching character is stored on the node reached.
 */
package crypto2;

public class HuffmanTreeBuilder
{
    @SuppressWarnings("cast")
    public HuffmanTreeBuilder()
    {
        for (int i = 0; i < HuffmanCodec.codes.size(); ++i)
        {
            byte[] code = (byte[])HuffmanCodec.codes.get(i);
            char c = (Character)HuffmanCodec.characters.get(i);
            TreeNode node = root;

            for (int j = 0; j < code.length; ++j)
            {
                // Codes that share a prefix reuse nodes: {0,1} and {0,0} both pass through the
                // root's left child.
                if (code[j] != (byte)1)
                {
                    if (node.left == null)
                        node.left = new TreeNode(node, null, null);
                    node = node.left;
                }
                else
                {
                    if (node.right == null)
                        node.right = new TreeNode(node, null, null);
                    node = node.right;
                }
            }

            node.symbol = c;
        }
    }

    public TreeNode root = new TreeNode(null, null, null);
}
