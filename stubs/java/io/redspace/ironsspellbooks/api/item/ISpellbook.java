// Stand-in for Iron's ISpellbook: marks spell book items.
package io.redspace.ironsspellbooks.api.item;

public interface ISpellbook
{
}
