// Stand-in for the Hytale server API.
package com.hypixel.hytale.component;

public class NonTicking<ECS> implements Component<ECS> { }
