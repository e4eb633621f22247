// Stand-in for the game server API (org.bukkit): a mob that grows up (age below 0 = baby).
package org.bukkit.entity;

public interface Ageable extends LivingEntity {

    int getAge();

    void setAge(int age);

    boolean isAdult();

    void setBaby();
}
